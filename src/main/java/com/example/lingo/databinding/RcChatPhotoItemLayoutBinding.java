/*
 * Wraps the views of the rc_chat_photo_item_layout resource in typed fields. Both inflate methods
 * build the view tree and pass its root to bind. bind looks up five child views by ID and creates
 * the binding only when every one of them is found. The root must be a LinearLayout, because bind
 * casts it. All fields are final and are set once, so a binding keeps the same non-null views for
 * its whole life.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class RcChatPhotoItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivOriginalPhoto;

  @NonNull
  public final ImageView ivTranslatedPhoto;

  @NonNull
  public final LinearLayout rcContent;

  @NonNull
  public final LinearLayout rcContentContent;

  @NonNull
  public final LinearLayout rcContentName;

  private RcChatPhotoItemLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivOriginalPhoto, @NonNull ImageView ivTranslatedPhoto,
      @NonNull LinearLayout rcContent, @NonNull LinearLayout rcContentContent,
      @NonNull LinearLayout rcContentName) {
    this.rootView = rootView;
    this.ivOriginalPhoto = ivOriginalPhoto;
    this.ivTranslatedPhoto = ivTranslatedPhoto;
    this.rcContent = rcContent;
    this.rcContentContent = rcContentContent;
    this.rcContentName = rcContentName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RcChatPhotoItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params are not resolved against any container
    // and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RcChatPhotoItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and adds the view by hand when asked, so bind gets the
    // same root either way. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.rc_chat_photo_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RcChatPhotoItemLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    // noinspection Convert2MethodRef
    int id;
    // The labeled block lets each failed lookup jump straight to the error path, with id still
    // holding the ID that was not found.
    missingId: {
      id = R.id.iv_original_photo;
      ImageView ivOriginalPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivOriginalPhoto == null) {
        break missingId;
      }

      id = R.id.iv_translated_photo;
      ImageView ivTranslatedPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivTranslatedPhoto == null) {
        break missingId;
      }

      id = R.id.rc_content;
      LinearLayout rcContent = ViewBindings.findChildViewById(rootView, id);
      if (rcContent == null) {
        break missingId;
      }

      id = R.id.rc_content_content;
      LinearLayout rcContentContent = ViewBindings.findChildViewById(rootView, id);
      if (rcContentContent == null) {
        break missingId;
      }

      id = R.id.rc_content_name;
      LinearLayout rcContentName = ViewBindings.findChildViewById(rootView, id);
      if (rcContentName == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. The cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new RcChatPhotoItemLayoutBinding((LinearLayout) rootView, ivOriginalPhoto,
          ivTranslatedPhoto, rcContent, rcContentContent, rcContentName);
    }
    // getResourceName turns the numeric ID into its full resource name, for example one ending in
    // id/rc_content, so the message names the view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
