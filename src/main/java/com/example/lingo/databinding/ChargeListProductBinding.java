/*
 * Binds the charge_list_product layout, rooted at a RelativeLayout, to five required TextView
 * children held in final fields. Either inflate method inflates the layout, optionally adds it to
 * a parent, and hands the result to bind. bind may also receive a view that is already inflated.
 * It looks up the five children in a fixed order and throws at the first that is missing, naming
 * its resource. A binding exists only when all five were found.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class ChargeListProductBinding implements ViewBinding {
  /**
   * The layout's root, typed as RelativeLayout to match the cast in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView chargeProductDayPrice;

  @NonNull
  public final TextView chargeProductOrigin;

  @NonNull
  public final TextView chargeProductPrice;

  @NonNull
  public final TextView chargeProductTag;

  @NonNull
  public final TextView chargeProductTitle;

  private ChargeListProductBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView chargeProductDayPrice, @NonNull TextView chargeProductOrigin,
      @NonNull TextView chargeProductPrice, @NonNull TextView chargeProductTag,
      @NonNull TextView chargeProductTitle) {
    this.rootView = rootView;
    this.chargeProductDayPrice = chargeProductDayPrice;
    this.chargeProductOrigin = chargeProductOrigin;
    this.chargeProductPrice = chargeProductPrice;
    this.chargeProductTag = chargeProductTag;
    this.chargeProductTitle = chargeProductTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChargeListProductBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left detached and its layout params are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChargeListProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as this layout's root rather than the parent. A
    // non-null parent is used only to build fitting layout params.
    View root = inflater.inflate(R.layout.charge_list_product, parent, false);
    if (attachToParent) {
      // Attachment happens before bind, so the returned binding refers to a view that is already
      // in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChargeListProductBinding bind(@NonNull View rootView) {
    // Updated before each lookup so the failure path reports the ID that produced null.
    int id;
    missingId: {
      id = R.id.charge_product_dayPrice;
      // Searches only below rootView. A null result means no descendant has this ID or the search
      // found none, and control leaves the block.
      TextView chargeProductDayPrice = ViewBindings.findChildViewById(rootView, id);
      if (chargeProductDayPrice == null) {
        break missingId;
      }

      id = R.id.charge_product_origin;
      TextView chargeProductOrigin = ViewBindings.findChildViewById(rootView, id);
      if (chargeProductOrigin == null) {
        break missingId;
      }

      id = R.id.charge_product_price;
      TextView chargeProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (chargeProductPrice == null) {
        break missingId;
      }

      id = R.id.charge_product_tag;
      // If both this view and a later one are missing, the error names this one because lookups
      // stop at the first miss.
      TextView chargeProductTag = ViewBindings.findChildViewById(rootView, id);
      if (chargeProductTag == null) {
        break missingId;
      }

      id = R.id.charge_product_title;
      TextView chargeProductTitle = ViewBindings.findChildViewById(rootView, id);
      if (chargeProductTitle == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The cast throws ClassCastException when the
      // root is not a RelativeLayout.
      return new ChargeListProductBinding((RelativeLayout) rootView, chargeProductDayPrice,
          chargeProductOrigin, chargeProductPrice, chargeProductTag, chargeProductTitle);
    }
    // Example: with charge_product_price missing, id holds R.id.charge_product_price, and the
    // message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
