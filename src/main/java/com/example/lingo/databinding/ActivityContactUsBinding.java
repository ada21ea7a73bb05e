/*
 * Binds the activity_contact_us layout, turning an ImageView, a TextView, two EditTexts, a
 * LinearLayout, a Button, a ProgressBar and the toolbar container into public final fields.
 * inflate creates the tree and defers to bind. bind finds each child by id beneath the root and
 * stops at the first one that is absent, turning its id into a resource name for a
 * NullPointerException. Only a complete set of lookups reaches the private constructor, so callers
 * never receive a partly filled binding.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ActivityContactUsBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout because bind casts the root to it; it is also published as main.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView contactUsAddImage;

  @NonNull
  public final TextView contactUsContact;

  @NonNull
  public final EditText contactUsContent;

  @NonNull
  public final EditText contactUsEmail;

  @NonNull
  public final LinearLayout contactUsImageContainer;

  @NonNull
  public final Button contactUsOkButton;

  @NonNull
  public final ProgressBar contactUsProgress;

  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final RelativeLayout toolbarContactUs;

  private ActivityContactUsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView contactUsAddImage, @NonNull TextView contactUsContact,
      @NonNull EditText contactUsContent, @NonNull EditText contactUsEmail,
      @NonNull LinearLayout contactUsImageContainer, @NonNull Button contactUsOkButton,
      @NonNull ProgressBar contactUsProgress, @NonNull RelativeLayout main,
      @NonNull RelativeLayout toolbarContactUs) {
    this.rootView = rootView;
    this.contactUsAddImage = contactUsAddImage;
    this.contactUsContact = contactUsContact;
    this.contactUsContent = contactUsContent;
    this.contactUsEmail = contactUsEmail;
    this.contactUsImageContainer = contactUsImageContainer;
    this.contactUsOkButton = contactUsOkButton;
    this.contactUsProgress = contactUsProgress;
    this.main = main;
    this.toolbarContactUs = toolbarContactUs;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactUsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the caller must attach getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added by hand, because bind needs the inflated root
    // rather than the parent. The parent is passed only so the root receives matching layout
    // params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_contact_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactUsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Each id is assigned before its search, which is what lets the code after the block report
      // exactly which view was missing.
      id = R.id.contactUs_add_image;
      ImageView contactUsAddImage = ViewBindings.findChildViewById(rootView, id);
      if (contactUsAddImage == null) {
        break missingId;
      }

      id = R.id.contactUs_contact;
      TextView contactUsContact = ViewBindings.findChildViewById(rootView, id);
      if (contactUsContact == null) {
        break missingId;
      }

      id = R.id.contactUs_content;
      // findChildViewById is generic, so a view with this id but of another type throws
      // ClassCastException at this assignment rather than breaking out of the block.
      EditText contactUsContent = ViewBindings.findChildViewById(rootView, id);
      if (contactUsContent == null) {
        break missingId;
      }

      id = R.id.contactUs_email;
      EditText contactUsEmail = ViewBindings.findChildViewById(rootView, id);
      if (contactUsEmail == null) {
        break missingId;
      }

      id = R.id.contactUs_image_container;
      LinearLayout contactUsImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (contactUsImageContainer == null) {
        break missingId;
      }

      id = R.id.contactUs_okButton;
      Button contactUsOkButton = ViewBindings.findChildViewById(rootView, id);
      if (contactUsOkButton == null) {
        break missingId;
      }

      id = R.id.contactUs_progress;
      ProgressBar contactUsProgress = ViewBindings.findChildViewById(rootView, id);
      if (contactUsProgress == null) {
        break missingId;
      }

      // The root is cast rather than looked up, since findChildViewById searches only the root's
      // children. A non-RelativeLayout root throws ClassCastException here, after the seven child
      // lookups have passed.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.toolbar_contact_us;
      RelativeLayout toolbarContactUs = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContactUs == null) {
        break missingId;
      }

      return new ActivityContactUsBinding((RelativeLayout) rootView, contactUsAddImage,
          contactUsContact, contactUsContent, contactUsEmail, contactUsImageContainer,
          contactUsOkButton, contactUsProgress, main, toolbarContactUs);
    }
    // For example, if contactUs_email is missing, the first three lookups succeed, id still holds
    // R.id.contactUs_email, and the message ends in its full resource name, of the form
    // package:id/contactUs_email.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
