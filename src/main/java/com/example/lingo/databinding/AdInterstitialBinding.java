/*
 * Binds the ad_interstitial layout, a LinearLayout with six required children, to final typed
 * fields. Inflation always goes through bind. bind resolves each child by ID in a fixed sequence
 * and aborts on the first one that is absent, reporting its resource name in a
 * NullPointerException. Once construction succeeds, every field refers to a view inside the tree
 * returned by getRoot.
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

public final class AdInterstitialBinding implements ViewBinding {
  /**
   * Root of the inflated tree; it is kept private and exposed only through getRoot.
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

  private AdInterstitialBinding(@NonNull LinearLayout rootView, @NonNull TextView adBadge,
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
  public static AdInterstitialBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and its layout params from XML are not
    // applied against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdInterstitialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because doing so would return the parent instead of
    // this layout's root. parent is still passed so that layout params can be generated for it.
    View root = inflater.inflate(R.layout.ad_interstitial, parent, false);
    if (attachToParent) {
      // Attachment happens only here, after inflation and before binding, so the view is already
      // in the parent when bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdInterstitialBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so the failure branch below can report which ID was missing.
    int id;
    missingId: {
      id = R.id.ad_badge;
      // Each lookup is searched in the root's descendants. A null result jumps out of the labeled
      // block to the error path.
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

      // Reached only when all six lookups succeeded. The cast fails with ClassCastException if the
      // root is not a LinearLayout.
      return new AdInterstitialBinding((LinearLayout) rootView, adBadge, adClickArea, adClose,
          adImage, adSubtitle, adTitle);
    }
    // getResourceName turns the numeric ID into a readable name such as package:id/ad_title, for a
    // missing title view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
