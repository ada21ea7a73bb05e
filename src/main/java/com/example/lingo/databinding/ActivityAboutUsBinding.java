/*
 * Wraps the activity_about_us view tree so callers reach its ImageView, four TextViews and toolbar
 * container as typed final fields instead of repeated lookups. Either inflate overload builds the
 * tree from R.layout.activity_about_us and hands the root to bind. bind finds each required child
 * by id, casts the root to RelativeLayout and builds the holder through the private constructor. A
 * caller that already holds the inflated tree can call bind directly, and getRoot then returns the
 * same root it passed in.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ActivityAboutUsBinding implements ViewBinding {
  /**
   * The root of the bound tree; bind passes the one cast root for both this field and main, so the
   * two always refer to the same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final TextView settingAboutUsAgreement;

  @NonNull
  public final TextView settingAboutUsCopyright;

  @NonNull
  public final ImageView settingAboutUsLogo;

  @NonNull
  public final TextView settingAboutUsPrivate;

  @NonNull
  public final TextView settingAboutUsVersion;

  @NonNull
  public final RelativeLayout toolbarSetting;

  private ActivityAboutUsBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout main,
      @NonNull TextView settingAboutUsAgreement, @NonNull TextView settingAboutUsCopyright,
      @NonNull ImageView settingAboutUsLogo, @NonNull TextView settingAboutUsPrivate,
      @NonNull TextView settingAboutUsVersion, @NonNull RelativeLayout toolbarSetting) {
    this.rootView = rootView;
    this.main = main;
    this.settingAboutUsAgreement = settingAboutUsAgreement;
    this.settingAboutUsCopyright = settingAboutUsCopyright;
    this.settingAboutUsLogo = settingAboutUsLogo;
    this.settingAboutUsPrivate = settingAboutUsPrivate;
    this.settingAboutUsVersion = settingAboutUsVersion;
    this.toolbarSetting = toolbarSetting;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always runs with attach false and the view is added afterwards, because an
    // inflater asked to attach returns the parent rather than the new root, and bind needs the
    // root. The parent still supplies the layout params. Passing true with a null parent fails at
    // addView with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_about_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutUsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException even when every child is present. The root is taken by cast because
      // findChildViewById searches only beneath the root, never the root itself.
      RelativeLayout main = (RelativeLayout) rootView;

      // Each id is stored before its lookup so that after a break it names the absent view; the
      // lookups stop at the first miss.
      id = R.id.setting_aboutUs_agreement;
      TextView settingAboutUsAgreement = ViewBindings.findChildViewById(rootView, id);
      if (settingAboutUsAgreement == null) {
        break missingId;
      }

      id = R.id.setting_aboutUs_copyright;
      TextView settingAboutUsCopyright = ViewBindings.findChildViewById(rootView, id);
      if (settingAboutUsCopyright == null) {
        break missingId;
      }

      id = R.id.setting_aboutUs_logo;
      ImageView settingAboutUsLogo = ViewBindings.findChildViewById(rootView, id);
      if (settingAboutUsLogo == null) {
        break missingId;
      }

      id = R.id.setting_aboutUs_private;
      TextView settingAboutUsPrivate = ViewBindings.findChildViewById(rootView, id);
      if (settingAboutUsPrivate == null) {
        break missingId;
      }

      id = R.id.setting_aboutUs_version;
      TextView settingAboutUsVersion = ViewBindings.findChildViewById(rootView, id);
      if (settingAboutUsVersion == null) {
        break missingId;
      }

      id = R.id.toolbar_setting;
      RelativeLayout toolbarSetting = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSetting == null) {
        break missingId;
      }

      return new ActivityAboutUsBinding((RelativeLayout) rootView, main, settingAboutUsAgreement,
          settingAboutUsCopyright, settingAboutUsLogo, settingAboutUsPrivate, settingAboutUsVersion,
          toolbarSetting);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
