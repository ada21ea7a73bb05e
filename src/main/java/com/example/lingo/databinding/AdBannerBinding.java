/*
 * Binds the ad_banner layout to typed fields so callers can reach its six required child views
 * without looking them up again. Both inflate methods end in bind, and callers can also pass an
 * already inflated view straight to bind. bind checks the children in a fixed order and stops at
 * the first missing one, throwing an exception that names it. A binding that is returned therefore
 * holds only non-null views.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class AdBannerBinding implements ViewBinding {
  /**
   * The layout's top-level view, typed as LinearLayout because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adBadge;

  @NonNull
  public final FrameLayout adClickArea;

  @NonNull
  public final TextView adClose;

  @NonNull
  public final ImageView adImage;

  @NonNull
  public final TextView adSubtitle;

  @NonNull
  public final TextView adTitle;

  private AdBannerBinding(@NonNull LinearLayout rootView, @NonNull TextView adBadge,
      @NonNull FrameLayout adClickArea, @NonNull TextView adClose, @NonNull ImageView adImage,
      @NonNull TextView adSubtitle, @NonNull TextView adTitle) {
    this.rootView = rootView;
    this.adBadge = adBadge;
    this.adClickArea = adClickArea;
    this.adClose = adClose;
    this.adImage = adImage;
    this.adSubtitle = adSubtitle;
    this.adTitle = adTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout parameters are not resolved against any container, and
    // the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater never attaches the view itself. A non-null parent still
    // lets the inflater build layout params that match the parent.
    View root = inflater.inflate(R.layout.ad_banner, parent, false);
    if (attachToParent) {
      // Attaching here rather than through the inflater keeps root as the layout's own top view.
      // Inflating with attachToRoot true would return the parent, and bind would then search the
      // wrong tree.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdBannerBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names exactly the view that was
    // not found.
    int id;
    missingId: {
      id = R.id.ad_badge;
      // findChildViewById searches the views below rootView, not rootView itself.
      TextView adBadge = ViewBindings.findChildViewById(rootView, id);
      if (adBadge == null) {
        break missingId;
      }

      id = R.id.ad_click_area;
      FrameLayout adClickArea = ViewBindings.findChildViewById(rootView, id);
      if (adClickArea == null) {
        break missingId;
      }

      id = R.id.ad_close;
      TextView adClose = ViewBindings.findChildViewById(rootView, id);
      if (adClose == null) {
        break missingId;
      }

      id = R.id.ad_image;
      ImageView adImage = ViewBindings.findChildViewById(rootView, id);
      if (adImage == null) {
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

      // The cast throws ClassCastException if the root is not a LinearLayout, for example when a
      // view from another layout is passed in.
      return new AdBannerBinding((LinearLayout) rootView, adBadge, adClickArea, adClose, adImage,
          adSubtitle, adTitle);
    }
    // Example: if ad_badge is found but ad_click_area is not, id still holds ad_click_area, and
    // the message ends with its name in package:id/ad_click_area form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
