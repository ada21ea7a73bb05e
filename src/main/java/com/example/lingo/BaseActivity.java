package com.example.lingo;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/** The screens' base: the included toolbar_back_button goes back. */
public class BaseActivity extends AppCompatActivity {
    protected void setupToolbarBackButton() {
        View back = findViewById(R.id.toolbar_back_button);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
    }
}
