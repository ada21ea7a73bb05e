/*
 * Lists the user's submitted feedback, newest first, with an empty-state view when there is none
 * and a button that opens the feedback form. Entries are fetched from the backend's ContactUs
 * collection and converted through ContactUs.fromCloudBaseObject. They go into the list the
 * adapter holds, are sorted locally and redrawn on the UI thread. The list reloads in onResume as
 * well as onCreate, so returning from the form shows the new entry.
 */
package com.example.lingo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lingo.BaseActivity;
import com.example.lingo.R;
import com.example.lingo.utils.CloudBaseClient;
import com.example.lingo.utils.CloudBaseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackHistoryActivity extends BaseActivity {
    private ListView listView;
    private TextView emptyView;
    /**
     * Shared with the adapter by reference; loadList refills it in place and then notifies, so it
     * has to remain the same list object.
     */
    private List<ContactUs> dataList = new ArrayList<>();
    private ContactUsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_history);

        setupToolbarBackButton();

        findViewById(R.id.feedback_history_add).setOnClickListener(v -> {
            Intent intent = new Intent(FeedbackHistoryActivity.this, ContactUsActivity.class);
            startActivity(intent);
        });

        listView = findViewById(R.id.feedback_history_list);
        emptyView = findViewById(R.id.feedback_history_empty);

        adapter = new ContactUsAdapter(this, dataList);
        listView.setAdapter(adapter);

        loadList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up an entry submitted in ContactUsActivity once that screen
        // finishes.
        loadList();
    }

    private void loadList() {
        // The where clause adds no conditions of its own. One page of up to 100 entries is
        // requested, ordered by createdAt descending.
        Map<String, Object> query = new HashMap<>();
        Map<String, Object> where = new HashMap<>();
        query.put("where", where);

        List<Map<String, Object>> orders = new ArrayList<>();
        Map<String, Object> order = new HashMap<>();
        order.put("createdAt", "desc");
        orders.add(order);

        CloudBaseClient.getInstance().getObjectList("ContactUs", query, 100, 1, orders, new CloudBaseClient.CloudBaseObjectListCallback() {
            @Override
            public void onSuccess(List<CloudBaseObject> objectList) {
                runOnUiThread(() -> {
                    dataList.clear();
                    if (objectList != null) {
                        for (CloudBaseObject obj : objectList) {
                            ContactUs item = ContactUs.fromCloudBaseObject(obj);
                            if (item != null) {
                                dataList.add(item);
                            }
                        }
                    }
                    // The local sort puts the newest first and entries without a time last; e.g.
                    // times 100, null, 300 end up as 300, 100, null.
                    Collections.sort(dataList, (o1, o2) -> {
                        if (o1.createdAt == null && o2.createdAt == null) return 0;
                        if (o1.createdAt == null) return 1;
                        if (o2.createdAt == null) return -1;
                        return Long.compare(o2.createdAt, o1.createdAt);
                    });

                    adapter.notifyDataSetChanged();
                    // The empty view and the list are set to opposite visibility, so only one
                    // shows.
                    emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
                    listView.setVisibility(dataList.isEmpty() ? View.GONE : View.VISIBLE);
                });
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the previous list stays on screen and only a toast appears.
                runOnUiThread(() -> {
                    Toast.makeText(FeedbackHistoryActivity.this, "加载失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
}
