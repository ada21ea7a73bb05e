/*
 * Collects the three ImageButtons and one TextView of the bottom record-side layout, rooted at a
 * LinearLayout, into final fields. Callers either inflate the layout or bind a view that already
 * exists. bind resolves each id in order, throws for the first one absent, and constructs the
 * binding only when all four are found.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class LayoutBottomRecordSideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton recordSideEdit;

  @NonNull
  public final TextView recordSideLabel;

  @NonNull
  public final ImageButton recordSidePhotoBtn;

  @NonNull
  public final ImageButton recordSideRecordBtn;

  /**
   * Private, so instances come only from bind, after all four lookups succeeded.
   */
  private LayoutBottomRecordSideBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton recordSideEdit, @NonNull TextView recordSideLabel,
      @NonNull ImageButton recordSidePhotoBtn, @NonNull ImageButton recordSideRecordBtn) {
    this.rootView = rootView;
    this.recordSideEdit = recordSideEdit;
    this.recordSideLabel = recordSideLabel;
    this.recordSidePhotoBtn = recordSidePhotoBtn;
    this.recordSideRecordBtn = recordSideRecordBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomRecordSideBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is returned detached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomRecordSideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; a parent, when given, still lets the inflater create matching
    // layout parameters.
    View root = inflater.inflate(R.layout.layout_bottom_record_side, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomRecordSideBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Checked in this order, so if record_side_label and record_side_record_btn are both absent,
      // only record_side_label is reported.
      id = R.id.record_side_edit;
      ImageButton recordSideEdit = ViewBindings.findChildViewById(rootView, id);
      if (recordSideEdit == null) {
        break missingId;
      }

      id = R.id.record_side_label;
      TextView recordSideLabel = ViewBindings.findChildViewById(rootView, id);
      if (recordSideLabel == null) {
        break missingId;
      }

      id = R.id.record_side_photo_btn;
      ImageButton recordSidePhotoBtn = ViewBindings.findChildViewById(rootView, id);
      if (recordSidePhotoBtn == null) {
        break missingId;
      }

      id = R.id.record_side_record_btn;
      ImageButton recordSideRecordBtn = ViewBindings.findChildViewById(rootView, id);
      if (recordSideRecordBtn == null) {
        break missingId;
      }

      // Every lookup succeeded here; the cast throws ClassCastException if the root is not a
      // LinearLayout.
      return new LayoutBottomRecordSideBinding((LinearLayout) rootView, recordSideEdit,
          recordSideLabel, recordSidePhotoBtn, recordSideRecordBtn);
    }
    // Turns the failing id into its resource entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
