/*
 * Binds the badge text, title text and arrow image of one list row, under a RelativeLayout root,
 * into final fields. inflate creates the row and passes it to bind, which looks up the three ids
 * in a fixed order and throws at the first one absent. Otherwise bind returns a holder whose
 * references never change.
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

public final class MineListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView mineItemBadge;

  @NonNull
  public final TextView mineListViewItemTitle;

  @NonNull
  public final ImageView toolbarArrow;

  /**
   * Private, so every instance is created by bind with all three views found.
   */
  private MineListItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView mineItemBadge,
      @NonNull TextView mineListViewItemTitle, @NonNull ImageView toolbarArrow) {
    this.rootView = rootView;
    this.mineItemBadge = mineItemBadge;
    this.mineListViewItemTitle = mineListViewItemTitle;
    this.toolbarArrow = toolbarArrow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MineListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns the row detached, with no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MineListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; a given parent only shapes the layout parameters until the
    // addView below.
    View root = inflater.inflate(R.layout.mine_list_item, parent, false);
    // attachToParent true with a null parent throws at addView, so attaching needs a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MineListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // When mine_item_badge and toolbar_arrow are both missing, the message names
      // mine_item_badge, the first one checked.
      id = R.id.mine_item_badge;
      TextView mineItemBadge = ViewBindings.findChildViewById(rootView, id);
      if (mineItemBadge == null) {
        break missingId;
      }

      id = R.id.mine_listView_item_title;
      TextView mineListViewItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (mineListViewItemTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_arrow;
      ImageView toolbarArrow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarArrow == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the passed view is not a RelativeLayout.
      return new MineListItemBinding((RelativeLayout) rootView, mineItemBadge, mineListViewItemTitle,
          toolbarArrow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
