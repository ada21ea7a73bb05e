/*
 * Binds the activity_plotwith_web layout, a RelativeLayout root holding a ProgressBar and a
 * WebView, and exposes both as public fields. Both inflate overloads inflate the layout and pass
 * it to bind. bind searches for the progress bar first, then the web view, and throws naming
 * whichever is absent first.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ActivityPlotwithWebBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar plotwithProgress;

  @NonNull
  public final WebView plotwithWebview;

  private ActivityPlotwithWebBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar plotwithProgress, @NonNull WebView plotwithWebview) {
    this.rootView = rootView;
    this.plotwithProgress = plotwithProgress;
    this.plotwithWebview = plotwithWebview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlotwithWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlotwithWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params but attaching waits for addView below. When attachToParent
    // is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_plotwith_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlotwithWebBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // If plotwith_progress is missing, the break leaves id at R.id.plotwith_progress and the web
    // view is never searched.
    missingId: {
      id = R.id.plotwith_progress;
      ProgressBar plotwithProgress = ViewBindings.findChildViewById(rootView, id);
      if (plotwithProgress == null) {
        break missingId;
      }

      id = R.id.plotwith_webview;
      WebView plotwithWebview = ViewBindings.findChildViewById(rootView, id);
      if (plotwithWebview == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, after both lookups
      // succeeded.
      return new ActivityPlotwithWebBinding((RelativeLayout) rootView, plotwithProgress,
          plotwithWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
