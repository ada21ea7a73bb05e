/*
 * Gives typed access to the two ImageViews, feedbackItemImage and feedbackItemDelete, of a
 * feedback image item inside a FrameLayout root. inflate builds the item and hands it to bind.
 * bind finds feedback_item_delete first and feedback_item_image second and throws at the first one
 * absent. The resulting instance holds only these references.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ItemFeedbackImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView feedbackItemDelete;

  @NonNull
  public final ImageView feedbackItemImage;

  private ItemFeedbackImageBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView feedbackItemDelete, @NonNull ImageView feedbackItemImage) {
    this.rootView = rootView;
    this.feedbackItemDelete = feedbackItemDelete;
    this.feedbackItemImage = feedbackItemImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedbackImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedbackImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching; the optional parent still supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.item_feedback_image, parent, false);
    // attachToParent true with a null parent throws at addView, so attaching requires a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedbackImageBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // With both views missing, the message names feedback_item_delete because it is checked
      // first.
      id = R.id.feedback_item_delete;
      ImageView feedbackItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (feedbackItemDelete == null) {
        break missingId;
      }

      id = R.id.feedback_item_image;
      ImageView feedbackItemImage = ViewBindings.findChildViewById(rootView, id);
      if (feedbackItemImage == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the passed root is not a FrameLayout.
      return new ItemFeedbackImageBinding((FrameLayout) rootView, feedbackItemDelete, feedbackItemImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
