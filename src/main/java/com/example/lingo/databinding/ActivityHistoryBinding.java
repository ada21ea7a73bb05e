/*
 * Binds the activity_history layout, a LinearLayout root holding a ListView and a RelativeLayout
 * toolbar container. inflate creates the tree and bind checks both ids, throwing a
 * NullPointerException named after the first missing one, or else returning the filled holder.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ActivityHistoryBinding implements ViewBinding {
  /**
   * A LinearLayout, matching the cast applied in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView historyListView;

  @NonNull
  public final RelativeLayout historyToolbar;

  private ActivityHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull ListView historyListView, @NonNull RelativeLayout historyToolbar) {
    this.rootView = rootView;
    this.historyListView = historyListView;
    this.historyToolbar = historyToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view afterwards, so bind sees the new root and not the
    // parent. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.activity_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The list is checked first, so if both views are missing, only history_list_view appears in
      // the exception.
      id = R.id.history_list_view;
      ListView historyListView = ViewBindings.findChildViewById(rootView, id);
      if (historyListView == null) {
        break missingId;
      }

      id = R.id.history_toolbar;
      RelativeLayout historyToolbar = ViewBindings.findChildViewById(rootView, id);
      if (historyToolbar == null) {
        break missingId;
      }

      // The cast follows both lookups, so a root that is not a LinearLayout fails only once both
      // children are found.
      return new ActivityHistoryBinding((LinearLayout) rootView, historyListView, historyToolbar);
    }
    // The message is built from the id's full resource name, for example
    // package:id/history_toolbar when only the toolbar is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
