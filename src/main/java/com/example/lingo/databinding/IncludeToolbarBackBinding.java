/*
 * Wraps a layout whose only view is an ImageButton and exposes that button both as the root and as
 * toolbarBackButton. inflate produces the view and passes it to bind, which checks it and casts
 * it. No child lookup takes place, so bind fails only on a null or non-ImageButton root.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.lingo.R;

public final class IncludeToolbarBackBinding implements ViewBinding {
  @NonNull
  private final ImageButton rootView;

  @NonNull
  public final ImageButton toolbarBackButton;

  private IncludeToolbarBackBinding(@NonNull ImageButton rootView,
      @NonNull ImageButton toolbarBackButton) {
    this.rootView = rootView;
    this.toolbarBackButton = toolbarBackButton;
  }

  @Override
  @NonNull
  public ImageButton getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeToolbarBackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeToolbarBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.include_toolbar_back, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeToolbarBackBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check bind would return a binding whose
    // fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout's root is itself the back button.
    ImageButton toolbarBackButton = (ImageButton) rootView;

    return new IncludeToolbarBackBinding((ImageButton) rootView, toolbarBackButton);
  }
}
