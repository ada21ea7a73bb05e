/*
 * Binds the contact_us_item layout, a LinearLayout holding two TextViews, two nested LinearLayouts
 * and another TextView, to final typed fields. Inflation through either inflate method ends in
 * bind. bind can also wrap a view inflated elsewhere. It resolves the five children in a fixed
 * order and throws a NullPointerException naming the first one absent. A returned binding
 * therefore refers only to views that exist in its root's tree.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ContactUsItemBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts it to LinearLayout, and getRoot returns it with that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactUsContent;

  @NonNull
  public final LinearLayout contactUsImages;

  @NonNull
  public final LinearLayout contactUsReplyContainer;

  @NonNull
  public final TextView contactUsReplyContent;

  @NonNull
  public final TextView contactUsTime;

  private ContactUsItemBinding(@NonNull LinearLayout rootView, @NonNull TextView contactUsContent,
      @NonNull LinearLayout contactUsImages, @NonNull LinearLayout contactUsReplyContainer,
      @NonNull TextView contactUsReplyContent, @NonNull TextView contactUsTime) {
    this.rootView = rootView;
    this.contactUsContent = contactUsContent;
    this.contactUsImages = contactUsImages;
    this.contactUsReplyContainer = contactUsReplyContainer;
    this.contactUsReplyContent = contactUsReplyContent;
    this.contactUsTime = contactUsTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactUsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the view is detached and gets no layout params derived from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactUsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so root is always this layout's top view. parent, when
    // present, only shapes its layout params.
    View root = inflater.inflate(R.layout.contact_us_item, parent, false);
    if (attachToParent) {
      // Runs before bind, so attaching and binding operate on the same root object.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactUsItemBinding bind(@NonNull View rootView) {
    // Stores the ID being checked, which the code after the block uses to build the error message.
    int id;
    missingId: {
      id = R.id.contact_us_content;
      // The search runs over the descendants of rootView, not the root itself; null sends control
      // to the error path.
      TextView contactUsContent = ViewBindings.findChildViewById(rootView, id);
      if (contactUsContent == null) {
        break missingId;
      }

      id = R.id.contact_us_images;
      LinearLayout contactUsImages = ViewBindings.findChildViewById(rootView, id);
      if (contactUsImages == null) {
        break missingId;
      }

      id = R.id.contact_us_reply_container;
      // Looked up with the same null check as the other views, so a layout lacking this container
      // fails binding even though it is a layout rather than a leaf view.
      LinearLayout contactUsReplyContainer = ViewBindings.findChildViewById(rootView, id);
      if (contactUsReplyContainer == null) {
        break missingId;
      }

      id = R.id.contact_us_reply_content;
      TextView contactUsReplyContent = ViewBindings.findChildViewById(rootView, id);
      if (contactUsReplyContent == null) {
        break missingId;
      }

      id = R.id.contact_us_time;
      TextView contactUsTime = ViewBindings.findChildViewById(rootView, id);
      if (contactUsTime == null) {
        break missingId;
      }

      // Reached only when all five views were found. The cast throws ClassCastException for a root
      // that is not a LinearLayout.
      return new ContactUsItemBinding((LinearLayout) rootView, contactUsContent, contactUsImages,
          contactUsReplyContainer, contactUsReplyContent, contactUsTime);
    }
    // Example: if contact_us_time is the only missing view, id equals R.id.contact_us_time when
    // the block is left, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
