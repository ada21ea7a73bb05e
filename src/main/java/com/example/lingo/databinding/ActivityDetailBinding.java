/*
 * Gives typed access to the activity_detail layout: thirteen children looked up by id, including
 * ImageButtons, a SeekBar, a NestedScrollView, several TextViews and two RelativeLayouts, plus the
 * root itself as main. inflate builds the tree from R.layout.activity_detail and passes the root
 * to bind. bind walks the ids in a fixed order, breaking out of its labeled block at the first one
 * not found, and then throws with that id's resource name. When every lookup succeeds, the private
 * constructor stores all views in final fields, which then stay fixed for the life of the holder.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ActivityDetailBinding implements ViewBinding {
  /**
   * getRoot returns this value, and it is the same object that bind also stores in main.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton detailAdd5Btn;

  @NonNull
  public final RelativeLayout detailBottom;

  @NonNull
  public final ImageButton detailBtnShare;

  @NonNull
  public final TextView detailBtnType;

  @NonNull
  public final ImageButton detailMinus5Btn;

  @NonNull
  public final ImageButton detailPlayBtn;

  @NonNull
  public final NestedScrollView detailScrollView;

  @NonNull
  public final SeekBar detailSeekBar;

  @NonNull
  public final TextView detailTv;

  @NonNull
  public final TextView detailTvCurrentTime;

  @NonNull
  public final TextView detailTvTotalTime;

  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final RelativeLayout toolbarDetail;

  @NonNull
  public final TextView toolbarDetailTitle;

  private ActivityDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton detailAdd5Btn, @NonNull RelativeLayout detailBottom,
      @NonNull ImageButton detailBtnShare, @NonNull TextView detailBtnType,
      @NonNull ImageButton detailMinus5Btn, @NonNull ImageButton detailPlayBtn,
      @NonNull NestedScrollView detailScrollView, @NonNull SeekBar detailSeekBar,
      @NonNull TextView detailTv, @NonNull TextView detailTvCurrentTime,
      @NonNull TextView detailTvTotalTime, @NonNull RelativeLayout main,
      @NonNull RelativeLayout toolbarDetail, @NonNull TextView toolbarDetailTitle) {
    this.rootView = rootView;
    this.detailAdd5Btn = detailAdd5Btn;
    this.detailBottom = detailBottom;
    this.detailBtnShare = detailBtnShare;
    this.detailBtnType = detailBtnType;
    this.detailMinus5Btn = detailMinus5Btn;
    this.detailPlayBtn = detailPlayBtn;
    this.detailScrollView = detailScrollView;
    this.detailSeekBar = detailSeekBar;
    this.detailTv = detailTv;
    this.detailTvCurrentTime = detailTvCurrentTime;
    this.detailTvTotalTime = detailTvTotalTime;
    this.main = main;
    this.toolbarDetail = toolbarDetail;
    this.toolbarDetailTitle = toolbarDetailTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach false and added afterwards, because with attach true the
    // inflater would return the parent and bind would look for the ids under the wrong view.
    // attachToParent true requires a non-null parent, otherwise addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups go in field-name order, and the first failure ends the block, so only one missing
      // id is ever reported per call.
      id = R.id.detail_add5_btn;
      ImageButton detailAdd5Btn = ViewBindings.findChildViewById(rootView, id);
      if (detailAdd5Btn == null) {
        break missingId;
      }

      id = R.id.detail_bottom;
      RelativeLayout detailBottom = ViewBindings.findChildViewById(rootView, id);
      if (detailBottom == null) {
        break missingId;
      }

      id = R.id.detail_btn_share;
      ImageButton detailBtnShare = ViewBindings.findChildViewById(rootView, id);
      if (detailBtnShare == null) {
        break missingId;
      }

      id = R.id.detail_btn_type;
      TextView detailBtnType = ViewBindings.findChildViewById(rootView, id);
      if (detailBtnType == null) {
        break missingId;
      }

      id = R.id.detail_minus5_btn;
      ImageButton detailMinus5Btn = ViewBindings.findChildViewById(rootView, id);
      if (detailMinus5Btn == null) {
        break missingId;
      }

      id = R.id.detail_play_btn;
      ImageButton detailPlayBtn = ViewBindings.findChildViewById(rootView, id);
      if (detailPlayBtn == null) {
        break missingId;
      }

      id = R.id.detail_scroll_view;
      // Because the lookup searches each child's whole subtree, a view nested at any depth is
      // found from the root, as long as its id is unique there. Otherwise the first match in child
      // order is returned.
      NestedScrollView detailScrollView = ViewBindings.findChildViewById(rootView, id);
      if (detailScrollView == null) {
        break missingId;
      }

      id = R.id.detail_seekBar;
      // The requested type is checked at the assignment, so a view with this id that is not a
      // SeekBar throws ClassCastException instead of breaking out of the block.
      SeekBar detailSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (detailSeekBar == null) {
        break missingId;
      }

      id = R.id.detail_tv;
      TextView detailTv = ViewBindings.findChildViewById(rootView, id);
      if (detailTv == null) {
        break missingId;
      }

      id = R.id.detail_tvCurrentTime;
      TextView detailTvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (detailTvCurrentTime == null) {
        break missingId;
      }

      id = R.id.detail_tvTotalTime;
      TextView detailTvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (detailTvTotalTime == null) {
        break missingId;
      }

      // The root cannot be found by findChildViewById, so it is cast instead. This happens only
      // after the eleven lookups before it succeed, and a root of another type throws
      // ClassCastException here.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.toolbar_detail;
      RelativeLayout toolbarDetail = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDetail == null) {
        break missingId;
      }

      // The last lookup. If it succeeds, every required view is present and the constructor call
      // below cannot receive null.
      id = R.id.toolbar_detail_title;
      TextView toolbarDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDetailTitle == null) {
        break missingId;
      }

      return new ActivityDetailBinding((RelativeLayout) rootView, detailAdd5Btn, detailBottom,
          detailBtnShare, detailBtnType, detailMinus5Btn, detailPlayBtn, detailScrollView,
          detailSeekBar, detailTv, detailTvCurrentTime, detailTvTotalTime, main, toolbarDetail,
          toolbarDetailTitle);
    }
    // For example, if only detail_tvTotalTime is absent, the ten lookups before it pass, id stays
    // at R.id.detail_tvTotalTime, and the message ends in that id's full package:id/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
