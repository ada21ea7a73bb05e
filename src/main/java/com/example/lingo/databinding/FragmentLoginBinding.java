/*
 * Holds typed references to the fourteen views of the login layout, which has a RelativeLayout
 * root, so callers can reach them without repeated lookups. Both inflate overloads pass the new
 * view to bind. bind finds each view by id and throws at the first one absent from the tree;
 * otherwise it builds an instance through the private constructor. An instance holds only these
 * final references, all fixed at construction, and getRoot returns the view a screen should
 * display.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Reached from outside only through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox loginAgreeTerms;

  @NonNull
  public final TextView loginAgreeTermsText;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final RelativeLayout loginCodeBg;

  @NonNull
  public final EditText loginCodeEt;

  @NonNull
  public final TextView loginCodeTv;

  @NonNull
  public final TextView loginLogout;

  @NonNull
  public final RelativeLayout loginPhoneBg;

  @NonNull
  public final EditText loginPhoneEt;

  @NonNull
  public final TextView loginPhoneTv;

  @NonNull
  public final Button loginSendCodeBtn;

  @NonNull
  public final ImageButton loginWx;

  @NonNull
  public final ImageButton toolbarLoginBack;

  @NonNull
  public final RelativeLayout toolbarSetting;

  /**
   * Private, so every instance comes from bind after all fourteen lookups succeeded; the arguments
   * are stored as given, with no further checks.
   */
  private FragmentLoginBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox loginAgreeTerms,
      @NonNull TextView loginAgreeTermsText, @NonNull Button loginBtn,
      @NonNull RelativeLayout loginCodeBg, @NonNull EditText loginCodeEt,
      @NonNull TextView loginCodeTv, @NonNull TextView loginLogout,
      @NonNull RelativeLayout loginPhoneBg, @NonNull EditText loginPhoneEt,
      @NonNull TextView loginPhoneTv, @NonNull Button loginSendCodeBtn,
      @NonNull ImageButton loginWx, @NonNull ImageButton toolbarLoginBack,
      @NonNull RelativeLayout toolbarSetting) {
    this.rootView = rootView;
    this.loginAgreeTerms = loginAgreeTerms;
    this.loginAgreeTermsText = loginAgreeTermsText;
    this.loginBtn = loginBtn;
    this.loginCodeBg = loginCodeBg;
    this.loginCodeEt = loginCodeEt;
    this.loginCodeTv = loginCodeTv;
    this.loginLogout = loginLogout;
    this.loginPhoneBg = loginPhoneBg;
    this.loginPhoneEt = loginPhoneEt;
    this.loginPhoneTv = loginPhoneTv;
    this.loginSendCodeBtn = loginSendCodeBtn;
    this.loginWx = loginWx;
    this.toolbarLoginBack = toolbarLoginBack;
    this.toolbarSetting = toolbarSetting;
  }

  /**
   * Returns the very view that was passed to bind, so attaching or detaching it moves every view
   * these fields point to.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attaching, so the root gets no layout parameters from a container and
   * is returned detached.
   */
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and adds the view by hand below; a non-null parent still lets the
    // inflater build layout parameters that suit it.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Views are looked up in this fixed order, so when several are missing the error names the
      // earliest; with login_btn and login_wx both absent, the message names login_btn.
      id = R.id.login_agree_terms;
      CheckBox loginAgreeTerms = ViewBindings.findChildViewById(rootView, id);
      if (loginAgreeTerms == null) {
        break missingId;
      }

      id = R.id.login_agree_terms_text;
      TextView loginAgreeTermsText = ViewBindings.findChildViewById(rootView, id);
      if (loginAgreeTermsText == null) {
        break missingId;
      }

      id = R.id.login_btn;
      Button loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.login_code_bg;
      RelativeLayout loginCodeBg = ViewBindings.findChildViewById(rootView, id);
      if (loginCodeBg == null) {
        break missingId;
      }

      id = R.id.login_code_et;
      EditText loginCodeEt = ViewBindings.findChildViewById(rootView, id);
      if (loginCodeEt == null) {
        break missingId;
      }

      id = R.id.login_code_tv;
      TextView loginCodeTv = ViewBindings.findChildViewById(rootView, id);
      if (loginCodeTv == null) {
        break missingId;
      }

      id = R.id.login_logout;
      TextView loginLogout = ViewBindings.findChildViewById(rootView, id);
      if (loginLogout == null) {
        break missingId;
      }

      id = R.id.login_phone_bg;
      RelativeLayout loginPhoneBg = ViewBindings.findChildViewById(rootView, id);
      if (loginPhoneBg == null) {
        break missingId;
      }

      id = R.id.login_phone_et;
      EditText loginPhoneEt = ViewBindings.findChildViewById(rootView, id);
      if (loginPhoneEt == null) {
        break missingId;
      }

      id = R.id.login_phone_tv;
      TextView loginPhoneTv = ViewBindings.findChildViewById(rootView, id);
      if (loginPhoneTv == null) {
        break missingId;
      }

      id = R.id.login_send_code_btn;
      Button loginSendCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginSendCodeBtn == null) {
        break missingId;
      }

      id = R.id.login_wx;
      ImageButton loginWx = ViewBindings.findChildViewById(rootView, id);
      if (loginWx == null) {
        break missingId;
      }

      id = R.id.toolbar_login_back;
      ImageButton toolbarLoginBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLoginBack == null) {
        break missingId;
      }

      id = R.id.toolbar_setting;
      RelativeLayout toolbarSetting = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSetting == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned a view; the cast throws ClassCastException
      // if rootView is not a RelativeLayout.
      return new FragmentLoginBinding((RelativeLayout) rootView, loginAgreeTerms,
          loginAgreeTermsText, loginBtn, loginCodeBg, loginCodeEt, loginCodeTv, loginLogout,
          loginPhoneBg, loginPhoneEt, loginPhoneTv, loginSendCodeBtn, loginWx, toolbarLoginBack,
          toolbarSetting);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the exception text
    // names the layout entry rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
