/*
 * Binds the ten views of one chat row (three LinearLayouts, five ImageViews and two TextViews)
 * under a LinearLayout root into final fields. inflate creates the row and passes it to bind. bind
 * resolves each id in declaration order and throws NullPointerException naming the first one
 * absent; otherwise it builds the holder through the private constructor. Each instance only keeps
 * these references, and getRoot returns the row view to attach or recycle.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class RcChatItemLayoutBinding implements ViewBinding {
  /**
   * Reached from outside only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rcContent;

  @NonNull
  public final LinearLayout rcContentContent;

  @NonNull
  public final LinearLayout rcContentName;

  @NonNull
  public final ImageView rcCopyContent;

  @NonNull
  public final ImageView rcCopyTitle;

  @NonNull
  public final ImageView rcEditTitle;

  @NonNull
  public final ImageView rcGifContent;

  @NonNull
  public final ImageView rcGifName;

  @NonNull
  public final TextView rcTvSpeakcontent;

  @NonNull
  public final TextView rcTvSpeakername;

  /**
   * Private, so an instance exists only when bind has found all ten views; the arguments are
   * stored unchanged.
   */
  private RcChatItemLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rcContent,
      @NonNull LinearLayout rcContentContent, @NonNull LinearLayout rcContentName,
      @NonNull ImageView rcCopyContent, @NonNull ImageView rcCopyTitle,
      @NonNull ImageView rcEditTitle, @NonNull ImageView rcGifContent,
      @NonNull ImageView rcGifName, @NonNull TextView rcTvSpeakcontent,
      @NonNull TextView rcTvSpeakername) {
    this.rootView = rootView;
    this.rcContent = rcContent;
    this.rcContentContent = rcContentContent;
    this.rcContentName = rcContentName;
    this.rcCopyContent = rcCopyContent;
    this.rcCopyTitle = rcCopyTitle;
    this.rcEditTitle = rcEditTitle;
    this.rcGifContent = rcGifContent;
    this.rcGifName = rcGifName;
    this.rcTvSpeakcontent = rcTvSpeakcontent;
    this.rcTvSpeakername = rcTvSpeakername;
  }

  /**
   * Returns the same view that bind received, so adding it to a parent places all ten referenced
   * views with it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RcChatItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached row with no layout parameters from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RcChatItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; a supplied parent still lets the inflater create layout
    // parameters that fit it.
    View root = inflater.inflate(R.layout.rc_chat_item_layout, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RcChatItemLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Each lookup searches the whole tree under rootView, so rc_content_content and
      // rc_content_name are found wherever they sit, not only inside rc_content.
      id = R.id.rc_content;
      LinearLayout rcContent = ViewBindings.findChildViewById(rootView, id);
      if (rcContent == null) {
        break missingId;
      }

      id = R.id.rc_content_content;
      LinearLayout rcContentContent = ViewBindings.findChildViewById(rootView, id);
      if (rcContentContent == null) {
        break missingId;
      }

      id = R.id.rc_content_name;
      LinearLayout rcContentName = ViewBindings.findChildViewById(rootView, id);
      if (rcContentName == null) {
        break missingId;
      }

      // Order matters for the error: if rc_copy_content and rc_gif_name are both missing, the
      // message names rc_copy_content.
      id = R.id.rc_copy_content;
      ImageView rcCopyContent = ViewBindings.findChildViewById(rootView, id);
      if (rcCopyContent == null) {
        break missingId;
      }

      id = R.id.rc_copy_title;
      ImageView rcCopyTitle = ViewBindings.findChildViewById(rootView, id);
      if (rcCopyTitle == null) {
        break missingId;
      }

      id = R.id.rc_edit_title;
      ImageView rcEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (rcEditTitle == null) {
        break missingId;
      }

      id = R.id.rc_gif_content;
      ImageView rcGifContent = ViewBindings.findChildViewById(rootView, id);
      if (rcGifContent == null) {
        break missingId;
      }

      id = R.id.rc_gif_name;
      ImageView rcGifName = ViewBindings.findChildViewById(rootView, id);
      if (rcGifName == null) {
        break missingId;
      }

      id = R.id.rc_tv_speakcontent;
      TextView rcTvSpeakcontent = ViewBindings.findChildViewById(rootView, id);
      if (rcTvSpeakcontent == null) {
        break missingId;
      }

      id = R.id.rc_tv_speakername;
      TextView rcTvSpeakername = ViewBindings.findChildViewById(rootView, id);
      if (rcTvSpeakername == null) {
        break missingId;
      }

      // All ten lookups succeeded here; the cast throws ClassCastException if the root is not a
      // LinearLayout.
      return new RcChatItemLayoutBinding((LinearLayout) rootView, rcContent, rcContentContent,
          rcContentName, rcCopyContent, rcCopyTitle, rcEditTitle, rcGifContent, rcGifName,
          rcTvSpeakcontent, rcTvSpeakername);
    }
    // Converts the failing id into its package:type/entry resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
