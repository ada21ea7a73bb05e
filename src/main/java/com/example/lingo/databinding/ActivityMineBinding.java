/*
 * Gathers the children of the activity_mine layout into one object of public fields, one per
 * required view, plus the root itself as main. Both inflate overloads inflate that layout and hand
 * the root to bind, which can also be called on an existing view. bind resolves eleven ids in a
 * fixed order and throws on the first missing one. So a returned instance has no null field, and
 * its root must be a RelativeLayout.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ActivityMineBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This field is typed as a plain View, so any view class carrying this id satisfies bind.
   */
  @NonNull
  public final View leftTransparentArea;

  /**
   * This is the root itself, not a found child. It is the same object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final ListView mineListView;

  @NonNull
  public final Button mineUsrCharge;

  @NonNull
  public final RelativeLayout mineUsrInfoBg;

  @NonNull
  public final TextView mineUsrLogin;

  @NonNull
  public final ImageView mineUsrLogo;

  @NonNull
  public final TextView mineUsrName;

  @NonNull
  public final TextView mineUsrSubTitle;

  @NonNull
  public final ImageView mineUsrVipImage;

  @NonNull
  public final RelativeLayout rightPanel;

  @NonNull
  public final RelativeLayout toolbarSetting;

  private ActivityMineBinding(@NonNull RelativeLayout rootView,
      @NonNull View leftTransparentArea, @NonNull RelativeLayout main,
      @NonNull ListView mineListView, @NonNull Button mineUsrCharge,
      @NonNull RelativeLayout mineUsrInfoBg, @NonNull TextView mineUsrLogin,
      @NonNull ImageView mineUsrLogo, @NonNull TextView mineUsrName,
      @NonNull TextView mineUsrSubTitle, @NonNull ImageView mineUsrVipImage,
      @NonNull RelativeLayout rightPanel, @NonNull RelativeLayout toolbarSetting) {
    this.rootView = rootView;
    this.leftTransparentArea = leftTransparentArea;
    this.main = main;
    this.mineListView = mineListView;
    this.mineUsrCharge = mineUsrCharge;
    this.mineUsrInfoBg = mineUsrInfoBg;
    this.mineUsrLogin = mineUsrLogin;
    this.mineUsrLogo = mineUsrLogo;
    this.mineUsrName = mineUsrName;
    this.mineUsrSubTitle = mineUsrSubTitle;
    this.mineUsrVipImage = mineUsrVipImage;
    this.rightPanel = rightPanel;
    this.toolbarSetting = toolbarSetting;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMineBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and takes no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView call below, while parent is still passed for layout params.
    // A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMineBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id still set to the id it searched for. For
    // example, if left_transparent_area is found but mine_listView is not, the error names
    // mine_listView and the nine ids after it are never looked up.
    missingId: {
      id = R.id.left_transparent_area;
      View leftTransparentArea = ViewBindings.findChildViewById(rootView, id);
      if (leftTransparentArea == null) {
        break missingId;
      }

      // The root becomes main without a lookup, so id keeps the last searched value. If the root
      // is not a RelativeLayout, the cast throws ClassCastException here, before mine_listView is
      // searched.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.mine_listView;
      ListView mineListView = ViewBindings.findChildViewById(rootView, id);
      if (mineListView == null) {
        break missingId;
      }

      id = R.id.mine_usr_charge;
      Button mineUsrCharge = ViewBindings.findChildViewById(rootView, id);
      if (mineUsrCharge == null) {
        break missingId;
      }

      id = R.id.mine_usr_info_bg;
      RelativeLayout mineUsrInfoBg = ViewBindings.findChildViewById(rootView, id);
      if (mineUsrInfoBg == null) {
        break missingId;
      }

      id = R.id.mine_usr_login;
      TextView mineUsrLogin = ViewBindings.findChildViewById(rootView, id);
      if (mineUsrLogin == null) {
        break missingId;
      }

      id = R.id.mine_usr_logo;
      ImageView mineUsrLogo = ViewBindings.findChildViewById(rootView, id);
      if (mineUsrLogo == null) {
        break missingId;
      }

      id = R.id.mine_usr_name;
      TextView mineUsrName = ViewBindings.findChildViewById(rootView, id);
      if (mineUsrName == null) {
        break missingId;
      }

      id = R.id.mine_usr_subTitle;
      TextView mineUsrSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (mineUsrSubTitle == null) {
        break missingId;
      }

      id = R.id.mine_usr_vip_image;
      ImageView mineUsrVipImage = ViewBindings.findChildViewById(rootView, id);
      if (mineUsrVipImage == null) {
        break missingId;
      }

      id = R.id.right_panel;
      RelativeLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      id = R.id.toolbar_setting;
      RelativeLayout toolbarSetting = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSetting == null) {
        break missingId;
      }

      // The root is cast twice, once for rootView and once earlier for main, so both refer to the
      // same view.
      return new ActivityMineBinding((RelativeLayout) rootView, leftTransparentArea, main,
          mineListView, mineUsrCharge, mineUsrInfoBg, mineUsrLogin, mineUsrLogo, mineUsrName,
          mineUsrSubTitle, mineUsrVipImage, rightPanel, toolbarSetting);
    }
    // The message carries the full resource name, for example <package>:id/mine_listView, rather
    // than the bare integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
