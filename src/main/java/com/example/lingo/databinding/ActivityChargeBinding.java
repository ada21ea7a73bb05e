/*
 * Holds typed references to the views of the activity_charge layout: two ImageButtons, each with
 * an ImageView beside it, a Button, a LinearLayout, a RecyclerView and the toolbar container.
 * inflate builds the tree from R.layout.activity_charge and passes it to bind. bind checks each
 * required child in turn and either returns a fully populated instance or throws, naming the first
 * absent id. Every field is final and set once in the private constructor, so a returned holder
 * has no null view, and a layout that lacks a view fails only when bind runs.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ActivityChargeBinding implements ViewBinding {
  /**
   * The same object as main; getRoot exposes it through the ViewBinding interface.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton chargeAlipay;

  @NonNull
  public final ImageView chargeAlipaySelect;

  @NonNull
  public final Button chargeBtn;

  @NonNull
  public final LinearLayout chargeCommentList;

  @NonNull
  public final RecyclerView chargeProductList;

  @NonNull
  public final ImageButton chargeWxpay;

  @NonNull
  public final ImageView chargeWxpaySelect;

  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final RelativeLayout toolbarSetting;

  private ActivityChargeBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton chargeAlipay, @NonNull ImageView chargeAlipaySelect,
      @NonNull Button chargeBtn, @NonNull LinearLayout chargeCommentList,
      @NonNull RecyclerView chargeProductList, @NonNull ImageButton chargeWxpay,
      @NonNull ImageView chargeWxpaySelect, @NonNull RelativeLayout main,
      @NonNull RelativeLayout toolbarSetting) {
    this.rootView = rootView;
    this.chargeAlipay = chargeAlipay;
    this.chargeAlipaySelect = chargeAlipaySelect;
    this.chargeBtn = chargeBtn;
    this.chargeCommentList = chargeCommentList;
    this.chargeProductList = chargeProductList;
    this.chargeWxpay = chargeWxpay;
    this.chargeWxpaySelect = chargeWxpaySelect;
    this.main = main;
    this.toolbarSetting = toolbarSetting;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChargeBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent, so the returned root is detached and carries no container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here and addView follows, so the root handed to bind is the inflated
    // view and not the parent the inflater would return when attaching. Passing true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_charge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChargeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in field-name order, and only the first missing id reaches the exception. A
      // layout lacking several of these views therefore reports them one at a time, as each is
      // restored.
      id = R.id.charge_alipay;
      ImageButton chargeAlipay = ViewBindings.findChildViewById(rootView, id);
      if (chargeAlipay == null) {
        break missingId;
      }

      id = R.id.charge_alipay_select;
      ImageView chargeAlipaySelect = ViewBindings.findChildViewById(rootView, id);
      if (chargeAlipaySelect == null) {
        break missingId;
      }

      id = R.id.charge_btn;
      Button chargeBtn = ViewBindings.findChildViewById(rootView, id);
      if (chargeBtn == null) {
        break missingId;
      }

      id = R.id.charge_comment_list;
      LinearLayout chargeCommentList = ViewBindings.findChildViewById(rootView, id);
      if (chargeCommentList == null) {
        break missingId;
      }

      id = R.id.charge_product_list;
      RecyclerView chargeProductList = ViewBindings.findChildViewById(rootView, id);
      if (chargeProductList == null) {
        break missingId;
      }

      id = R.id.charge_wxpay;
      ImageButton chargeWxpay = ViewBindings.findChildViewById(rootView, id);
      if (chargeWxpay == null) {
        break missingId;
      }

      id = R.id.charge_wxpay_select;
      ImageView chargeWxpaySelect = ViewBindings.findChildViewById(rootView, id);
      if (chargeWxpaySelect == null) {
        break missingId;
      }

      // Unlike the child lookups, this step cannot break out. A root of another type throws
      // ClassCastException, and only after the seven children ahead of it have been found.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.toolbar_setting;
      RelativeLayout toolbarSetting = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSetting == null) {
        break missingId;
      }

      return new ActivityChargeBinding((RelativeLayout) rootView, chargeAlipay, chargeAlipaySelect,
          chargeBtn, chargeCommentList, chargeProductList, chargeWxpay, chargeWxpaySelect, main,
          toolbarSetting);
    }
    // For example, if charge_wxpay alone is absent, the five lookups before it pass, id is left at
    // R.id.charge_wxpay, and that id's resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
