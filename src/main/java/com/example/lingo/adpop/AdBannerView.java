/*
 * A reusable banner that inflates the ad_banner layout into itself in either constructor, so its
 * child views exist before bind is called. bind fills those views from an AdItem and wires two
 * actions. A click marks the click through AdSdk, reports a "click" event for the ad's placement
 * and id, and then notifies the optional listener. Close runs the caller's callback if one is
 * given, and otherwise detaches the view itself.
 */
package com.example.lingo.adpop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.lingo.R;

/**
 * 可嵌入任意页面的广告条 view。
 */
public class AdBannerView extends FrameLayout {

    public AdBannerView(Context context) {
        super(context);
        inflate(context, R.layout.ad_banner, this);
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.ad_banner, this);
    }

    /**
     * Can be called again to show another ad, because each call overwrites every field and
     * replaces both click listeners.
     */
    public void bind(AdItem ad, AdSdk.Listener listener, Runnable onClose) {
        ImageView img = findViewById(R.id.ad_image);
        TextView badge = findViewById(R.id.ad_badge);
        TextView title = findViewById(R.id.ad_title);
        TextView sub = findViewById(R.id.ad_subtitle);
        View closeBtn = findViewById(R.id.ad_close);
        View clickArea = findViewById(R.id.ad_click_area);

        // With no image URL nothing is loaded, and a previous ad's picture or load is cleared.
        if (ad.imageUrl != null && !ad.imageUrl.isEmpty()) {
            Glide.with(this).load(ad.imageUrl).centerCrop().into(img);
        } else {
            Glide.with(this).clear(img);
        }
        // A null or empty badge falls back to the ad_label string resource, so the badge never
        // shows blank.
        badge.setText(ad.badge == null || ad.badge.isEmpty()
                ? getContext().getString(R.string.ad_label) : ad.badge);
        title.setText(ad.title);
        // GONE rather than INVISIBLE, so an empty title takes no space and the subtitle moves up;
        // the subtitle below uses the same rule.
        title.setVisibility(ad.title == null || ad.title.isEmpty() ? View.GONE : View.VISIBLE);
        sub.setText(ad.subtitle);
        sub.setVisibility(ad.subtitle == null || ad.subtitle.isEmpty() ? View.GONE : View.VISIBLE);

        clickArea.setOnClickListener(v -> {
            AdSdk.markClicked(getContext());
            AdSdk.get().report(ad.placement, ad.id, "click");
            if (listener != null) listener.onAdClick(ad);
        });
        closeBtn.setOnClickListener(v -> {
            // A supplied onClose fully replaces the default removal, so it must remove or hide the
            // banner itself.
            if (onClose != null) onClose.run();
            else removeFromParent();
        });
    }

    private void removeFromParent() {
        // Removal only happens under a FrameLayout parent; with any other parent the close tap has
        // no visible effect.
        if (getParent() instanceof FrameLayout) {
            ((FrameLayout) getParent()).removeView(this);
        }
    }
}
