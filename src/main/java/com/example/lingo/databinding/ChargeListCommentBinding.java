/*
 * Binds the charge_list_comment layout, a LinearLayout with three required children, to final
 * fields. Each inflate method leads into bind. bind resolves the children in a fixed sequence and,
 * at the first one missing, throws a NullPointerException that names it.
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

public final class ChargeListCommentBinding implements ViewBinding {
  /**
   * Root view of the layout, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView commentAvatar;

  @NonNull
  public final TextView commentContent;

  @NonNull
  public final TextView commentUserName;

  private ChargeListCommentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView commentAvatar, @NonNull TextView commentContent,
      @NonNull TextView commentUserName) {
    this.rootView = rootView;
    this.commentAvatar = commentAvatar;
    this.commentContent = commentContent;
    this.commentUserName = commentUserName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChargeListCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the result is detached and gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChargeListCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the explicit addView below, so the value returned here is always the
    // layout's root.
    View root = inflater.inflate(R.layout.charge_list_comment, parent, false);
    if (attachToParent) {
      // Done before bind, so a caller asking for attachment gets a binding of a view that is
      // already in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChargeListCommentBinding bind(@NonNull View rootView) {
    // Holds the ID most recently looked up, which is the one reported if the labeled block is
    // exited early.
    int id;
    missingId: {
      id = R.id.comment_avatar;
      // Searches the descendants of rootView; a null result means the layout lacks a view with
      // this ID.
      ImageView commentAvatar = ViewBindings.findChildViewById(rootView, id);
      if (commentAvatar == null) {
        break missingId;
      }

      id = R.id.comment_content;
      TextView commentContent = ViewBindings.findChildViewById(rootView, id);
      if (commentContent == null) {
        break missingId;
      }

      id = R.id.comment_user_name;
      TextView commentUserName = ViewBindings.findChildViewById(rootView, id);
      if (commentUserName == null) {
        break missingId;
      }

      // The LinearLayout cast fails with ClassCastException if the view passed to bind has a
      // different root class.
      return new ChargeListCommentBinding((LinearLayout) rootView, commentAvatar, commentContent,
          commentUserName);
    }
    // Example: if comment_avatar and comment_content exist but comment_user_name does not, the
    // message ends with the name of comment_user_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
