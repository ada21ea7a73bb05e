/*
 * Collects the views of the activity_main layout as public fields. These include two bindings of
 * the bottom record side layout and a waveform view. Both inflate overloads inflate activity_main
 * and pass the root to bind, which also accepts an already inflated view. bind checks twenty-one
 * ids in a fixed order, stops at the first one missing and throws an error naming it, so every
 * field of a returned instance is non-null. The root is used twice, as getRoot and as the main
 * field, and must be a RelativeLayout.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;
import com.example.lingo.main.AudioWaveformView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * This is the same object as the public main field; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnClearScreen;

  @NonNull
  public final ImageButton btnScrollToBottom;

  @NonNull
  public final RelativeLayout chatContainer;

  @NonNull
  public final Button clearUndoAction;

  @NonNull
  public final LinearLayout clearUndoBanner;

  @NonNull
  public final TextView clearUndoMessage;

  /**
   * This field is not found by id: bind stores the root itself here, so main and getRoot return
   * the same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final AudioWaveformView mainAudioWaveform;

  @NonNull
  public final LinearLayout mainBottomContainer;

  @NonNull
  public final View mainBottomDivider;

  /**
   * This holds a binding object, not a raw view. bind wraps the found subtree with
   * LayoutBottomRecordSideBinding.bind, so its inner views are reached through this field.
   */
  @NonNull
  public final LayoutBottomRecordSideBinding mainBottomRecordLayout;

  /**
   * This is a second binding of the same layout type, over the subtree with id
   * main_bottom_record_layout2. It is a separate instance from mainBottomRecordLayout.
   */
  @NonNull
  public final LayoutBottomRecordSideBinding mainBottomRecordLayout2;

  @NonNull
  public final LinearLayout mainBottomRecordRow;

  @NonNull
  public final RecyclerView rcChatlist;

  @NonNull
  public final TextView scrollToBottomBadge;

  @NonNull
  public final FrameLayout scrollToBottomContainer;

  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final ImageButton toolbarArrow;

  @NonNull
  public final Button toolbarFromLanguage;

  @NonNull
  public final ImageButton toolbarHistory;

  @NonNull
  public final ImageButton toolbarMine;

  @NonNull
  public final Button toolbarToLanguage;

  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnClearScreen,
      @NonNull ImageButton btnScrollToBottom, @NonNull RelativeLayout chatContainer,
      @NonNull Button clearUndoAction, @NonNull LinearLayout clearUndoBanner,
      @NonNull TextView clearUndoMessage, @NonNull RelativeLayout main,
      @NonNull AudioWaveformView mainAudioWaveform, @NonNull LinearLayout mainBottomContainer,
      @NonNull View mainBottomDivider, @NonNull LayoutBottomRecordSideBinding mainBottomRecordLayout,
      @NonNull LayoutBottomRecordSideBinding mainBottomRecordLayout2,
      @NonNull LinearLayout mainBottomRecordRow, @NonNull RecyclerView rcChatlist,
      @NonNull TextView scrollToBottomBadge, @NonNull FrameLayout scrollToBottomContainer,
      @NonNull RelativeLayout toolbar, @NonNull ImageButton toolbarArrow,
      @NonNull Button toolbarFromLanguage, @NonNull ImageButton toolbarHistory,
      @NonNull ImageButton toolbarMine, @NonNull Button toolbarToLanguage) {
    this.rootView = rootView;
    this.btnClearScreen = btnClearScreen;
    this.btnScrollToBottom = btnScrollToBottom;
    this.chatContainer = chatContainer;
    this.clearUndoAction = clearUndoAction;
    this.clearUndoBanner = clearUndoBanner;
    this.clearUndoMessage = clearUndoMessage;
    this.main = main;
    this.mainAudioWaveform = mainAudioWaveform;
    this.mainBottomContainer = mainBottomContainer;
    this.mainBottomDivider = mainBottomDivider;
    this.mainBottomRecordLayout = mainBottomRecordLayout;
    this.mainBottomRecordLayout2 = mainBottomRecordLayout2;
    this.mainBottomRecordRow = mainBottomRecordRow;
    this.rcChatlist = rcChatlist;
    this.scrollToBottomBadge = scrollToBottomBadge;
    this.scrollToBottomContainer = scrollToBottomContainer;
    this.toolbar = toolbar;
    this.toolbarArrow = toolbarArrow;
    this.toolbarFromLanguage = toolbarFromLanguage;
    this.toolbarHistory = toolbarHistory;
    this.toolbarMine = toolbarMine;
    this.toolbarToLanguage = toolbarToLanguage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated standalone and not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params can be built from it; attaching is
    // done afterwards by addView. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // A break from this labeled block skips the return and reaches the error code with id set to
    // the failed lookup. For example, if btn_clear_screen is found but btn_scroll_to_bottom is
    // not, id is R.id.btn_scroll_to_bottom at exit and no later lookup runs.
    missingId: {
      id = R.id.btn_clear_screen;
      ImageButton btnClearScreen = ViewBindings.findChildViewById(rootView, id);
      if (btnClearScreen == null) {
        break missingId;
      }

      id = R.id.btn_scroll_to_bottom;
      ImageButton btnScrollToBottom = ViewBindings.findChildViewById(rootView, id);
      if (btnScrollToBottom == null) {
        break missingId;
      }

      id = R.id.chat_container;
      RelativeLayout chatContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatContainer == null) {
        break missingId;
      }

      id = R.id.clear_undo_action;
      Button clearUndoAction = ViewBindings.findChildViewById(rootView, id);
      if (clearUndoAction == null) {
        break missingId;
      }

      id = R.id.clear_undo_banner;
      LinearLayout clearUndoBanner = ViewBindings.findChildViewById(rootView, id);
      if (clearUndoBanner == null) {
        break missingId;
      }

      id = R.id.clear_undo_message;
      TextView clearUndoMessage = ViewBindings.findChildViewById(rootView, id);
      if (clearUndoMessage == null) {
        break missingId;
      }

      // The root is taken as main without a lookup, so this step leaves id unchanged. If the root
      // is not a RelativeLayout, the cast throws ClassCastException here, before the remaining
      // lookups run.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.main_audio_waveform;
      AudioWaveformView mainAudioWaveform = ViewBindings.findChildViewById(rootView, id);
      if (mainAudioWaveform == null) {
        break missingId;
      }

      id = R.id.main_bottom_container;
      LinearLayout mainBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainBottomContainer == null) {
        break missingId;
      }

      id = R.id.main_bottom_divider;
      View mainBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (mainBottomDivider == null) {
        break missingId;
      }

      id = R.id.main_bottom_record_layout;
      // The subtree is found as a plain View and checked for null before it is wrapped. A missing
      // subtree is therefore reported by its own id through the normal exit.
      View mainBottomRecordLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainBottomRecordLayout == null) {
        break missingId;
      }
      // Any exception thrown by this nested bind propagates directly, bypassing the missingId exit
      // below.
      LayoutBottomRecordSideBinding binding_mainBottomRecordLayout = LayoutBottomRecordSideBinding.bind(mainBottomRecordLayout);

      id = R.id.main_bottom_record_layout2;
      View mainBottomRecordLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (mainBottomRecordLayout2 == null) {
        break missingId;
      }
      // The same wrapping is applied to the second record-side subtree, giving an independent
      // binding object.
      LayoutBottomRecordSideBinding binding_mainBottomRecordLayout2 = LayoutBottomRecordSideBinding.bind(mainBottomRecordLayout2);

      id = R.id.main_bottom_record_row;
      LinearLayout mainBottomRecordRow = ViewBindings.findChildViewById(rootView, id);
      if (mainBottomRecordRow == null) {
        break missingId;
      }

      id = R.id.rc_chatlist;
      RecyclerView rcChatlist = ViewBindings.findChildViewById(rootView, id);
      if (rcChatlist == null) {
        break missingId;
      }

      id = R.id.scroll_to_bottom_badge;
      TextView scrollToBottomBadge = ViewBindings.findChildViewById(rootView, id);
      if (scrollToBottomBadge == null) {
        break missingId;
      }

      id = R.id.scroll_to_bottom_container;
      FrameLayout scrollToBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollToBottomContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_arrow;
      ImageButton toolbarArrow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarArrow == null) {
        break missingId;
      }

      id = R.id.toolbar_from_language;
      Button toolbarFromLanguage = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFromLanguage == null) {
        break missingId;
      }

      id = R.id.toolbar_history;
      ImageButton toolbarHistory = ViewBindings.findChildViewById(rootView, id);
      if (toolbarHistory == null) {
        break missingId;
      }

      id = R.id.toolbar_mine;
      ImageButton toolbarMine = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMine == null) {
        break missingId;
      }

      id = R.id.toolbar_to_language;
      Button toolbarToLanguage = ViewBindings.findChildViewById(rootView, id);
      if (toolbarToLanguage == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list. Several parameters share a
      // type, such as ImageButton, Button, TextView, LinearLayout and RelativeLayout. A swapped
      // pair would still compile but would put the wrong view in a field.
      return new ActivityMainBinding((RelativeLayout) rootView, btnClearScreen,
          btnScrollToBottom, chatContainer, clearUndoAction, clearUndoBanner, clearUndoMessage,
          main, mainAudioWaveform, mainBottomContainer, mainBottomDivider, binding_mainBottomRecordLayout,
          binding_mainBottomRecordLayout2, mainBottomRecordRow, rcChatlist, scrollToBottomBadge,
          scrollToBottomContainer, toolbar, toolbarArrow, toolbarFromLanguage, toolbarHistory,
          toolbarMine, toolbarToLanguage);
    }
    // The full resource name of the failed id, for example <package>:id/btn_scroll_to_bottom, is
    // appended to the message so the absent view is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
