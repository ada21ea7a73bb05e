/*
 * Binds the activity_feedback_history layout, whose root is a LinearLayout, exposing an
 * ImageButton, a TextView, a ListView and a RelativeLayout toolbar container as final fields.
 * inflate builds the tree and hands the root to bind. bind finds the four children by id, throws a
 * NullPointerException naming the first one absent, and otherwise casts the root and builds the
 * holder.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ActivityFeedbackHistoryBinding implements ViewBinding {
  /**
   * A LinearLayout, matching the cast in bind. No public alias of the root exists, so getRoot is
   * the only way to reach it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton feedbackHistoryAdd;

  @NonNull
  public final TextView feedbackHistoryEmpty;

  @NonNull
  public final ListView feedbackHistoryList;

  @NonNull
  public final RelativeLayout feedbackHistoryToolbar;

  private ActivityFeedbackHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton feedbackHistoryAdd, @NonNull TextView feedbackHistoryEmpty,
      @NonNull ListView feedbackHistoryList, @NonNull RelativeLayout feedbackHistoryToolbar) {
    this.rootView = rootView;
    this.feedbackHistoryAdd = feedbackHistoryAdd;
    this.feedbackHistoryEmpty = feedbackHistoryEmpty;
    this.feedbackHistoryList = feedbackHistoryList;
    this.feedbackHistoryToolbar = feedbackHistoryToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeedbackHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the caller must place getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedbackHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is fixed to false so that bind receives the inflated root; the parent, if any, only
    // shapes the layout params before addView. attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.activity_feedback_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedbackHistoryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The id is set before the search so that a break leaves it naming the missing view.
      id = R.id.feedback_history_add;
      ImageButton feedbackHistoryAdd = ViewBindings.findChildViewById(rootView, id);
      if (feedbackHistoryAdd == null) {
        break missingId;
      }

      id = R.id.feedback_history_empty;
      TextView feedbackHistoryEmpty = ViewBindings.findChildViewById(rootView, id);
      if (feedbackHistoryEmpty == null) {
        break missingId;
      }

      id = R.id.feedback_history_list;
      ListView feedbackHistoryList = ViewBindings.findChildViewById(rootView, id);
      if (feedbackHistoryList == null) {
        break missingId;
      }

      id = R.id.feedback_history_toolbar;
      RelativeLayout feedbackHistoryToolbar = ViewBindings.findChildViewById(rootView, id);
      if (feedbackHistoryToolbar == null) {
        break missingId;
      }

      // The cast runs only after all four lookups succeed, so a missing child is reported before a
      // wrong root type, which would throw ClassCastException.
      return new ActivityFeedbackHistoryBinding((LinearLayout) rootView, feedbackHistoryAdd,
          feedbackHistoryEmpty, feedbackHistoryList, feedbackHistoryToolbar);
    }
    // For example, if feedback_history_list is absent, the first two lookups pass, and the message
    // carries the full resource name of R.id.feedback_history_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
