/*
 * Wraps the activity_language layout in one object that has a public field for each required child
 * view. Callers get an instance from either inflate overload, which both end in bind, or by
 * passing an already inflated view to bind. bind looks up all six ids in a fixed order and stops
 * at the first one that is absent. So a returned instance never has a null field, and its root
 * must be a LinearLayout.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ActivityLanguageBinding implements ViewBinding {
  /**
   * This is the view handed to bind, returned by getRoot. It is never looked up by id, so no
   * lookup can fail for it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView languageFrom;

  @NonNull
  public final ListView languageTo;

  @NonNull
  public final RelativeLayout toolbarLanguage;

  @NonNull
  public final ImageView toolbarLanguageArrow;

  @NonNull
  public final Button toolbarLanguageFromLanguage;

  @NonNull
  public final Button toolbarLanguageToLanguage;

  private ActivityLanguageBinding(@NonNull LinearLayout rootView,
      @NonNull ListView languageFrom, @NonNull ListView languageTo,
      @NonNull RelativeLayout toolbarLanguage, @NonNull ImageView toolbarLanguageArrow,
      @NonNull Button toolbarLanguageFromLanguage, @NonNull Button toolbarLanguageToLanguage) {
    this.rootView = rootView;
    this.languageFrom = languageFrom;
    this.languageTo = languageTo;
    this.toolbarLanguage = toolbarLanguage;
    this.toolbarLanguageArrow = toolbarLanguageArrow;
    this.toolbarLanguageFromLanguage = toolbarLanguageFromLanguage;
    this.toolbarLanguageToLanguage = toolbarLanguageToLanguage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachment off so the inflater can still build the root's layout
    // params from it; attaching happens separately below. When attachToParent is true, parent must
    // be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanguageBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // The labeled block is a single failure exit. Each break jumps past the return to the error
    // code below, and id still holds the id that just failed. For example, if language_from is
    // found but language_to is not, id equals R.id.language_to when the block is left, and the
    // later ids are never searched.
    missingId: {
      id = R.id.language_from;
      ListView languageFrom = ViewBindings.findChildViewById(rootView, id);
      if (languageFrom == null) {
        break missingId;
      }

      id = R.id.language_to;
      ListView languageTo = ViewBindings.findChildViewById(rootView, id);
      if (languageTo == null) {
        break missingId;
      }

      id = R.id.toolbar_language;
      RelativeLayout toolbarLanguage = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLanguage == null) {
        break missingId;
      }

      id = R.id.toolbar_language_arrow;
      ImageView toolbarLanguageArrow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLanguageArrow == null) {
        break missingId;
      }

      id = R.id.toolbar_language_from_language;
      Button toolbarLanguageFromLanguage = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLanguageFromLanguage == null) {
        break missingId;
      }

      id = R.id.toolbar_language_to_language;
      Button toolbarLanguageToLanguage = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLanguageToLanguage == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeded. A root that is not a LinearLayout throws
      // ClassCastException here rather than the missing-view error.
      return new ActivityLanguageBinding((LinearLayout) rootView, languageFrom, languageTo,
          toolbarLanguage, toolbarLanguageArrow, toolbarLanguageFromLanguage,
          toolbarLanguageToLanguage);
    }
    // getResourceName turns the numeric id into its full name, such as <package>:id/language_to.
    // That lets the NullPointerException name the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
