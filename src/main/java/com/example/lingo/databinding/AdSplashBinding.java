/*
 * Binds the ad_splash layout, whose root is a FrameLayout, to six required child views held in
 * final fields. Callers get a binding from either inflate method or from bind on an existing view.
 * bind looks the children up one at a time and leaves at the first absent one, throwing with that
 * child's resource name. A binding is built only when every child was found.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class AdSplashBinding implements ViewBinding {
  /**
   * Top-level view of the layout. bind casts the root to FrameLayout, so that is its declared
   * type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView adBadge;

  @NonNull
  public final FrameLayout adClickArea;

  @NonNull
  public final ImageView adImage;

  @NonNull
  public final TextView adSkip;

  @NonNull
  public final TextView adSubtitle;

  @NonNull
  public final TextView adTitle;

  private AdSplashBinding(@NonNull FrameLayout rootView, @NonNull TextView adBadge,
      @NonNull FrameLayout adClickArea, @NonNull ImageView adImage, @NonNull TextView adSkip,
      @NonNull TextView adSubtitle, @NonNull TextView adTitle) {
    this.rootView = rootView;
    this.adBadge = adBadge;
    this.adClickArea = adClickArea;
    this.adImage = adImage;
    this.adSkip = adSkip;
    this.adSubtitle = adSubtitle;
    this.adTitle = adTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdSplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the returned view as the layout root. The optional parent only influences
    // which layout params the root gets.
    View root = inflater.inflate(R.layout.ad_splash, parent, false);
    if (attachToParent) {
      // With attachToParent true, the view is added to parent before bind runs, so bind sees the
      // same tree either way.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdSplashBinding bind(@NonNull View rootView) {
    // Tracks the last ID tried; it is the value reported when the block is left through a break.
    int id;
    missingId: {
      id = R.id.ad_badge;
      // The search covers the descendants of rootView; the root itself is not considered a match.
      TextView adBadge = ViewBindings.findChildViewById(rootView, id);
      if (adBadge == null) {
        break missingId;
      }

      id = R.id.ad_click_area;
      FrameLayout adClickArea = ViewBindings.findChildViewById(rootView, id);
      if (adClickArea == null) {
        break missingId;
      }

      id = R.id.ad_image;
      ImageView adImage = ViewBindings.findChildViewById(rootView, id);
      if (adImage == null) {
        break missingId;
      }

      id = R.id.ad_skip;
      // Checked after ad_image and before ad_subtitle. If several views are missing, the message
      // names the first in this order.
      TextView adSkip = ViewBindings.findChildViewById(rootView, id);
      if (adSkip == null) {
        break missingId;
      }

      id = R.id.ad_subtitle;
      TextView adSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (adSubtitle == null) {
        break missingId;
      }

      id = R.id.ad_title;
      TextView adTitle = ViewBindings.findChildViewById(rootView, id);
      if (adTitle == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException for a root of any other class, even when
      // all six children exist.
      return new AdSplashBinding((FrameLayout) rootView, adBadge, adClickArea, adImage, adSkip,
          adSubtitle, adTitle);
    }
    // Example: with ad_skip absent and the three earlier lookups successful, id equals
    // R.id.ad_skip, and its full name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
