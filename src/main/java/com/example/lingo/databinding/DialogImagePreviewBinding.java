/*
 * Binds the dialog_image_preview layout, whose root FrameLayout is also exposed as
 * imagePreviewContainer, to a ZoomableImageView and a save Button. Inflation goes through bind,
 * which looks up the two children and throws a NullPointerException naming the first missing one.
 * The container needs no lookup and cannot trigger that error. Both the root field and the
 * container field refer to the same object.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;
import com.example.lingo.utils.ZoomableImageView;

public final class DialogImagePreviewBinding implements ViewBinding {
  /**
   * Same object as imagePreviewContainer; it is stored separately because getRoot returns this
   * field.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the root view itself, not a child.
   */
  @NonNull
  public final FrameLayout imagePreviewContainer;

  @NonNull
  public final ZoomableImageView imagePreviewPhotoView;

  @NonNull
  public final Button imagePreviewSaveButton;

  private DialogImagePreviewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout imagePreviewContainer,
      @NonNull ZoomableImageView imagePreviewPhotoView, @NonNull Button imagePreviewSaveButton) {
    this.rootView = rootView;
    this.imagePreviewContainer = imagePreviewContainer;
    this.imagePreviewPhotoView = imagePreviewPhotoView;
    this.imagePreviewSaveButton = imagePreviewSaveButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so root is this layout's FrameLayout and not the parent.
    View root = inflater.inflate(R.layout.dialog_image_preview, parent, false);
    if (attachToParent) {
      // Attachment happens before bind, so both fields that refer to the root point at the
      // attached view.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImagePreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken from the root directly, because findChildViewById skips the root and would never
      // return it. This cast runs before any lookup, so a root of another class fails with
      // ClassCastException first.
      FrameLayout imagePreviewContainer = (FrameLayout) rootView;

      id = R.id.image_preview_photo_view;
      // Searched among the root's descendants; null leaves the block with id naming the photo
      // view.
      ZoomableImageView imagePreviewPhotoView = ViewBindings.findChildViewById(rootView, id);
      if (imagePreviewPhotoView == null) {
        break missingId;
      }

      id = R.id.image_preview_save_button;
      Button imagePreviewSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (imagePreviewSaveButton == null) {
        break missingId;
      }

      // Passes rootView twice, once as the root and once as the container already cast above.
      return new DialogImagePreviewBinding((FrameLayout) rootView, imagePreviewContainer,
          imagePreviewPhotoView, imagePreviewSaveButton);
    }
    // Example: if the photo view exists but the save button does not, the message ends with the
    // name of image_preview_save_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
