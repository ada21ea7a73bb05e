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

/**
 * Source languages are listed on the left and target languages on the right. A pick posts a
 * LanguageRefreshEvent carrying only the side that changed.
 */
public class LanguageActivity extends BaseActivity {
    private ImageButton btnBack;
    private ListView sortListView1;
    private ListView sortListView2;
    private LanguageAdapter languageAdapter1;
    private LanguageAdapter languageAdapter2;
    private ArrayList<Language> languageList1;
    private ArrayList<Language> languageList2;
    private TextView fromTV;
    private TextView toTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        fromTV = findViewById(R.id.toolbar_language_from_language);
        toTV = findViewById(R.id.toolbar_language_to_language);
        Intent intent = getIntent();
        if (intent != null) {
            String fromName = intent.getStringExtra("fromName");
            if (fromName != null) fromTV.setText(fromName);

            String toName = intent.getStringExtra("toName");
            if (toName != null) toTV.setText(toName);
            // The swap-arrow icon is refreshed only when a launch intent is present.
            resetExchangeBtn();
        }
        sortListView1 = findViewById(R.id.language_from);
        sortListView2 = findViewById(R.id.language_to);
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
                if (isFinishing() || isDestroyed())
                    return;
                runOnUiThread(() -> {
                    // The helper's array is copied so sorting does not reorder shared state.
                    languageList1 = new ArrayList<>(LanguageHelper.INSTANCE.sortedFromlanguageArr);
                    // A null comparator means Language.compareTo is used.
                    languageList1.sort(null);
                    languageAdapter1 = new LanguageAdapter(LanguageActivity.this, languageList1, false);
                    // Selection is matched by display name, not by code.
                    languageAdapter1.selectedName = fromTV.getText().toString();
                    sortListView1.setAdapter(languageAdapter1);
                });

            }
        });
        // 加载right
        LanguageHelper.INSTANCE.reloadToLanguages();
        languageList1 = new ArrayList<>(LanguageHelper.INSTANCE.sortedFromlanguageArr);
        languageList2 = new ArrayList<>(LanguageHelper.INSTANCE.sortedTolanguageArr);
        languageList1.sort(null);
        languageList2.sort(null);
        languageAdapter1 = new LanguageAdapter(this, languageList1, false);
        languageAdapter1.selectedName = fromTV.getText().toString();
        languageAdapter2 = new LanguageAdapter(this, languageList2, true);
        languageAdapter2.selectedName = toTV.getText().toString();
        sortListView1.setAdapter(languageAdapter1);
        sortListView2.setAdapter(languageAdapter2);
        // 设置点击事件
        sortListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // languageList1 is read at click time, so the index matches whichever list the
                // callback installed last.
                String target = languageList1.get(i).getName();

                LanguageRefreshEvent languageRefreshEvent = new LanguageRefreshEvent();
                languageRefreshEvent.fromName = target;
                EventBus.getDefault().post(languageRefreshEvent);

                String code1 = languageList1.get(i).getCode().replace("+", "");
                languageAdapter1.selectedName = target;
                languageAdapter1.updateListView();
                fromTV.setText(target);
                resetExchangeBtn();
            }
        });
        sortListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String target = languageList2.get(i).getName();

                LanguageRefreshEvent languageRefreshEvent = new LanguageRefreshEvent();
                languageRefreshEvent.toName = target;
                EventBus.getDefault().post(languageRefreshEvent);
                languageAdapter2.selectedName = target;
                languageAdapter2.updateListView();
                toTV.setText(target);
                resetExchangeBtn();
            }
        });
    }

    private void resetExchangeBtn() {
        ImageView exchangeBtn = findViewById(R.id.toolbar_language_arrow);
        // The arrow uses title_exchange only when each side's selection also exists in the
        // opposite list.
        Boolean containFrom = LanguageHelper.fromLanguagesContainToName(toTV.getText().toString());
        Boolean containTo = LanguageHelper.toLanguagesContainFromName(fromTV.getText().toString());
        if (containFrom && containTo) {
            exchangeBtn.setImageResource(R.mipmap.title_exchange);
        } else {
            exchangeBtn.setImageResource(R.mipmap.title_exchange2);
        }
    }
}
