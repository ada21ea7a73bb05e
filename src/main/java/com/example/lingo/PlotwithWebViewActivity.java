/*
 * Shows one web page in a WebView with a progress bar, and turns the back key into page history
 * first and then a confirmation dialog. The address comes from the EXTRA_URL intent extra; a null
 * or empty extra falls back to THEATER_URL passed through NetworkModule.serverUrl.
 */
package com.example.lingo;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.lingo.databinding.ActivityPlotwithWebBinding;
import com.example.lingo.utils.NetworkModule;

/** A web page (an ad's landing page, or the theater) with its loading progress; leaving it asks first. */
public class PlotwithWebViewActivity extends BaseActivity {
    public static final String EXTRA_URL = "url";
    static final String THEATER_URL = "https://lingo.example/theater";

    private ActivityPlotwithWebBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPlotwithWebBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        WebView web = binding.plotwithWebview;
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to a browser app.
        web.setWebViewClient(new WebViewClient());
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                binding.plotwithProgress.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again whenever a new load
                // reports less.
                binding.plotwithProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        web.loadUrl(url != null && !url.isEmpty() ? url : NetworkModule.serverUrl(THEATER_URL));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; only on the first page is the dialog shown, and the
        // screen finishes only on OK.
        if (binding.plotwithWebview.canGoBack()) {
            binding.plotwithWebview.goBack();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.plotwith_exit_confirm)
                .setPositiveButton(R.string.ok, (dialog, which) -> finish())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
