/*
 * Binds the seven views of one history row, whose root is a LinearLayout, into final fields that
 * the caller can fill. inflate creates the row and hands it to bind. bind looks up each view by id
 * in declaration order, throws naming the first one absent, and otherwise constructs the holder.
 * Nothing changes after construction, and getRoot returns the row view itself.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class HistoryListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout historyContentLayout;

  @NonNull
  public final ImageView historyOriginalImage;

  @NonNull
  public final TextView historyOriginalText;

  @NonNull
  public final LinearLayout historyPhotoLayout;

  @NonNull
  public final TextView historyTimeText;

  @NonNull
  public final ImageView historyTranslatedImage;

  @NonNull
  public final TextView historyTranslatedText;

  /**
   * Private, so an instance exists only after bind has found all seven views; the references are
   * stored unchanged.
   */
  private HistoryListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout historyContentLayout, @NonNull ImageView historyOriginalImage,
      @NonNull TextView historyOriginalText, @NonNull LinearLayout historyPhotoLayout,
      @NonNull TextView historyTimeText, @NonNull ImageView historyTranslatedImage,
      @NonNull TextView historyTranslatedText) {
    this.rootView = rootView;
    this.historyContentLayout = historyContentLayout;
    this.historyOriginalImage = historyOriginalImage;
    this.historyOriginalText = historyOriginalText;
    this.historyPhotoLayout = historyPhotoLayout;
    this.historyTimeText = historyTimeText;
    this.historyTranslatedImage = historyTranslatedImage;
    this.historyTranslatedText = historyTranslatedText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the row comes back detached and without container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; a supplied parent still shapes the layout parameters of
    // the root.
    View root = inflater.inflate(R.layout.history_list_item, parent, false);
    // attachToParent true with a null parent fails at addView, so a parent must be given whenever
    // attaching is asked for.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The order of these checks decides the error message; if history_original_text and
      // history_time_text are both missing, only history_original_text is named.
      id = R.id.history_content_layout;
      LinearLayout historyContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (historyContentLayout == null) {
        break missingId;
      }

      id = R.id.history_original_image;
      ImageView historyOriginalImage = ViewBindings.findChildViewById(rootView, id);
      if (historyOriginalImage == null) {
        break missingId;
      }

      id = R.id.history_original_text;
      TextView historyOriginalText = ViewBindings.findChildViewById(rootView, id);
      if (historyOriginalText == null) {
        break missingId;
      }

      id = R.id.history_photo_layout;
      LinearLayout historyPhotoLayout = ViewBindings.findChildViewById(rootView, id);
      if (historyPhotoLayout == null) {
        break missingId;
      }

      id = R.id.history_time_text;
      TextView historyTimeText = ViewBindings.findChildViewById(rootView, id);
      if (historyTimeText == null) {
        break missingId;
      }

      id = R.id.history_translated_image;
      ImageView historyTranslatedImage = ViewBindings.findChildViewById(rootView, id);
      if (historyTranslatedImage == null) {
        break missingId;
      }

      id = R.id.history_translated_text;
      TextView historyTranslatedText = ViewBindings.findChildViewById(rootView, id);
      if (historyTranslatedText == null) {
        break missingId;
      }

      // All seven lookups succeeded here; the cast throws ClassCastException when the passed view
      // is not a LinearLayout.
      return new HistoryListItemBinding((LinearLayout) rootView, historyContentLayout,
          historyOriginalImage, historyOriginalText, historyPhotoLayout, historyTimeText,
          historyTranslatedImage, historyTranslatedText);
    }
    // Resolves the failing id to its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
