/*
 * Binds the activity_report layout into public fields: a text view, two text inputs, a button, a
 * toolbar container and the root itself as main. Both inflate overloads inflate the layout and
 * pass it to bind, which also accepts an existing view. bind searches five ids in a fixed order
 * and throws naming the first one missing. So a returned instance has every field set, and its
 * root must be a RelativeLayout.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ActivityReportBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView contactUsContact;

  @NonNull
  public final EditText contactUsContent;

  @NonNull
  public final EditText contactUsEmail;

  @NonNull
  public final Button contactUsOkButton;

  /**
   * This is the root itself rather than a found child, so it is the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final RelativeLayout toolbarContactUs;

  private ActivityReportBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView contactUsContact, @NonNull EditText contactUsContent,
      @NonNull EditText contactUsEmail, @NonNull Button contactUsOkButton,
      @NonNull RelativeLayout main, @NonNull RelativeLayout toolbarContactUs) {
    this.rootView = rootView;
    this.contactUsContact = contactUsContact;
    this.contactUsContent = contactUsContent;
    this.contactUsEmail = contactUsEmail;
    this.contactUsOkButton = contactUsOkButton;
    this.main = main;
    this.toolbarContactUs = toolbarContactUs;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root get layout params, while attaching is done afterwards by
    // addView. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReportBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Each break exits with id holding the failed lookup. For example, if contactUs_contact and
    // contactUs_content are found but contactUs_email is not, the error names contactUs_email and
    // the later lookups are skipped.
    missingId: {
      id = R.id.contactUs_contact;
      TextView contactUsContact = ViewBindings.findChildViewById(rootView, id);
      if (contactUsContact == null) {
        break missingId;
      }

      id = R.id.contactUs_content;
      EditText contactUsContent = ViewBindings.findChildViewById(rootView, id);
      if (contactUsContent == null) {
        break missingId;
      }

      id = R.id.contactUs_email;
      EditText contactUsEmail = ViewBindings.findChildViewById(rootView, id);
      if (contactUsEmail == null) {
        break missingId;
      }

      id = R.id.contactUs_okButton;
      Button contactUsOkButton = ViewBindings.findChildViewById(rootView, id);
      if (contactUsOkButton == null) {
        break missingId;
      }

      // The root becomes main without a lookup, so id is unchanged. A non-RelativeLayout root
      // throws ClassCastException here, before toolbar_contact_us is searched.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.toolbar_contact_us;
      RelativeLayout toolbarContactUs = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContactUs == null) {
        break missingId;
      }

      return new ActivityReportBinding((RelativeLayout) rootView, contactUsContact, contactUsContent,
          contactUsEmail, contactUsOkButton, main, toolbarContactUs);
    }
    // getResourceName yields a name like <package>:id/contactUs_email, so the exception message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
