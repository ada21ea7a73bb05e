/*
 * Builds and shows an interstitial dialog for one AdItem, using the Activity as the dialog's
 * context. It inflates the ad_interstitial layout and fills the image, badge, title and subtitle
 * by the same rules as the banner. The window is then styled and the dialog made cancelable. A
 * click dismisses the dialog, marks the click, reports "click" and notifies the optional listener.
 * Close reports "close" and dismisses.
 */
package com.example.lingo.adpop;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.lingo.R;

/**
 * 插屏弹窗样式（直接用 Activity context 展示 Dialog）。
 */
final class AdInterstitialDialog {

    private AdInterstitialDialog() {
    }

    static void show(Activity activity, AdItem ad, AdSdk.Listener listener) {
        // A dialog cannot be attached to the window of an activity that is finishing or destroyed,
        // so the call returns quietly and shows nothing.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Inflated with no parent, so the root's own layout params are dropped; the window size
        // set below governs instead.
        View content = LayoutInflater.from(activity).inflate(R.layout.ad_interstitial, null);

        ImageView image = content.findViewById(R.id.ad_image);
        TextView badge = content.findViewById(R.id.ad_badge);
        TextView title = content.findViewById(R.id.ad_title);
        TextView subtitle = content.findViewById(R.id.ad_subtitle);
        View closeBtn = content.findViewById(R.id.ad_close);

        // No clear is needed without a URL, because the image view was freshly inflated and holds
        // no earlier load.
        if (ad.imageUrl != null && !ad.imageUrl.isEmpty()) {
            Glide.with(activity).load(ad.imageUrl).centerCrop().into(image);
        }
        badge.setText(ad.badge == null || ad.badge.isEmpty()
                ? activity.getString(R.string.ad_label) : ad.badge);
        title.setText(ad.title);
        title.setVisibility(ad.title == null || ad.title.isEmpty() ? View.GONE : View.VISIBLE);
        subtitle.setText(ad.subtitle);
        subtitle.setVisibility(ad.subtitle == null || ad.subtitle.isEmpty() ? View.GONE : View.VISIBLE);

        Dialog dlg = new Dialog(activity);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(content);

        Window w = dlg.getWindow();
        if (w != null) {
            // A transparent window background lets the layout's own background and corners show
            // instead of the default dialog frame.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setDimAmount(0.6f);
        }
        // Cancelling with the back key dismisses the dialog without reporting "close", which only
        // the close button sends.
        dlg.setCancelable(true);

        View clickArea = content.findViewById(R.id.ad_click_area);
        clickArea.setOnClickListener(v -> {
            // The dialog is dismissed first, so the report and the listener both run after the
            // interstitial starts closing.
            dlg.dismiss();
            AdSdk.markClicked(activity);
            AdSdk.get().report(ad.placement, ad.id, "click");
            if (listener != null) listener.onAdClick(ad);
        });
        closeBtn.setOnClickListener(v -> {
            AdSdk.get().report(ad.placement, ad.id, "close");
            dlg.dismiss();
        });
        dlg.show();
    }
}
