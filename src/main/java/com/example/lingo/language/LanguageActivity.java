/*
 * Screen with two language lists: source languages on the left, target languages on the right, and
 * the current names in the toolbar. Each list is copied from LanguageHelper and sorted with
 * Language.compareTo. The left list is built right away from the data the helper holds, then
 * rebuilt when the helper's reload calls back. A tap posts a LanguageRefreshEvent on EventBus for
 * the side that changed, highlights the row, updates the toolbar text and redraws the exchange
 * arrow.
 */
package com.example.lingo.language;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lingo.BaseActivity;
import com.example.lingo.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LanguageActivity extends BaseActivity {
    private ImageButton btnBack;
    private ListView fromListView;
    private ListView toListView;
    private LanguageAdapter fromAdapter;
    private LanguageAdapter toAdapter;
    private ArrayList<Language> fromLanguages;
    private ArrayList<Language> toLanguages;
    private TextView fromTV;
    private TextView toTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        fromTV = findViewById(R.id.toolbar_language_from_language);
        toTV = findViewById(R.id.toolbar_language_to_language);
        Intent intent = getIntent();
        // Names come from the launching intent. A missing extra keeps the layout's own text, and
        // that text also sets each adapter's highlighted row.
        if (intent != null) {
            String fromName = intent.getStringExtra("fromName");
            if (fromName != null) fromTV.setText(fromName);

            String toName = intent.getStringExtra("toName");
            if (toName != null) toTV.setText(toName);
            // This reads only the two toolbar texts and static LanguageHelper lookups, so it works
            // before the lists exist.
            resetExchangeBtn();
        }
        fromListView = findViewById(R.id.language_from);
        toListView = findViewById(R.id.language_to);
        btnBack = findViewById(R.id.toolbar_back_button);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 加载left
        LanguageHelper.INSTANCE.reloadFromLanguages(new LanguageCallback() {
            @Override
            public void onResult() {
                // The callback may arrive after the screen has closed, and in that case it is
                // dropped, so no adapter is set on a finishing activity.
                if (isFinishing() || isDestroyed())
                    return;
                // The list and adapter are replaced on the UI thread because the thread the
                // callback runs on is not known, and the ListView must be changed on the UI
                // thread.
                runOnUiThread(() -> {
                    fromLanguages = new ArrayList<>(LanguageHelper.INSTANCE.sortedFromLanguageArr);
                    // sort(null) uses natural ordering, which is Language.compareTo.
                    fromLanguages.sort(null);
                    fromAdapter = new LanguageAdapter(LanguageActivity.this, fromLanguages, false);
                    fromAdapter.selectedName = fromTV.getText().toString();
                    fromListView.setAdapter(fromAdapter);
                });

            }
        });
        // 加载right
        LanguageHelper.INSTANCE.reloadToLanguages();
        // These copies use whatever the helper holds right now. The left side is replaced again if
        // the reload callback runs.
        fromLanguages = new ArrayList<>(LanguageHelper.INSTANCE.sortedFromLanguageArr);
        toLanguages = new ArrayList<>(LanguageHelper.INSTANCE.sortedToLanguageArr);
        fromLanguages.sort(null);
        toLanguages.sort(null);
        // false and true select left and right alignment of the rows in LanguageAdapter.
        fromAdapter = new LanguageAdapter(this, fromLanguages, false);
        fromAdapter.selectedName = fromTV.getText().toString();
        toAdapter = new LanguageAdapter(this, toLanguages, true);
        toAdapter.selectedName = toTV.getText().toString();
        fromListView.setAdapter(fromAdapter);
        toListView.setAdapter(toAdapter);
        // 设置点击事件
        fromListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // fromLanguages is read at click time, so the index matches whichever list the
                // callback installed last.
                String target = fromLanguages.get(position).getName();

                LanguageRefreshEvent languageRefreshEvent = new LanguageRefreshEvent();
                languageRefreshEvent.fromName = target;
                // Only fromName is set; toName keeps the event's default value.
                EventBus.getDefault().post(languageRefreshEvent);

                String code1 = fromLanguages.get(position).getCode().replace("+", "");
                fromAdapter.selectedName = target;
                // selectedName is compared with each row's getName, so the redraw moves the
                // highlight to the tapped row.
                fromAdapter.updateListView();
                fromTV.setText(target);
                resetExchangeBtn();
            }
        });
        toListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads toLanguages at tap time. Unlike the left list, this list is not replaced
                // after onCreate.
                String target = toLanguages.get(position).getName();

                LanguageRefreshEvent languageRefreshEvent = new LanguageRefreshEvent();
                languageRefreshEvent.toName = target;
                EventBus.getDefault().post(languageRefreshEvent);
                toAdapter.selectedName = target;
                toAdapter.updateListView();
                toTV.setText(target);
                resetExchangeBtn();
            }
        });
    }

    private void resetExchangeBtn() {
        ImageView exchangeBtn = findViewById(R.id.toolbar_language_arrow);
        // The first icon shows only when each side's current name is also offered on the other
        // side. For example, a target name missing from the source list gives title_exchange2.
        Boolean containFrom = LanguageHelper.fromLanguagesContainToName(toTV.getText().toString());
        Boolean containTo = LanguageHelper.toLanguagesContainFromName(fromTV.getText().toString());
        if (containFrom && containTo) {
            exchangeBtn.setImageResource(R.mipmap.title_exchange);
        } else {
            exchangeBtn.setImageResource(R.mipmap.title_exchange2);
        }
    }
}
