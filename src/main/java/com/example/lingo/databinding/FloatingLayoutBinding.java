/*
 * Binds the floating_layout layout, rooted at a FrameLayout, to four required children plus the
 * root itself, exposed as floatingRoot. Both inflate methods hand the inflated view to bind. bind
 * checks the children in a fixed order and throws a NullPointerException naming the first one that
 * is missing. The root field and floatingRoot always hold the same object.
 */
package com.example.lingo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.lingo.R;

public final class FloatingLayoutBinding implements ViewBinding {
  /**
   * Same object as floatingRoot; this field backs getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView floatClose;

  @NonNull
  public final LinearLayout floatingContent;

  /**
   * Refers to the layout's root, not a descendant.
   */
  @NonNull
  public final FrameLayout floatingRoot;

  @NonNull
  public final TextView floatingTvSpeakcontent;

  @NonNull
  public final TextView floatingTvSpeakername;

  private FloatingLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView floatClose,
      @NonNull LinearLayout floatingContent, @NonNull FrameLayout floatingRoot,
      @NonNull TextView floatingTvSpeakcontent, @NonNull TextView floatingTvSpeakername) {
    this.rootView = rootView;
    this.floatClose = floatClose;
    this.floatingContent = floatingContent;
    this.floatingRoot = floatingRoot;
    this.floatingTvSpeakcontent = floatingTvSpeakcontent;
    this.floatingTvSpeakername = floatingTvSpeakername;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the view detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches through the inflater, so the return value stays this layout's root. A
    // non-null parent only supplies layout params.
    View root = inflater.inflate(R.layout.floating_layout, parent, false);
    if (attachToParent) {
      // The view is added before bind, so the binding describes the attached tree.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingLayoutBinding bind(@NonNull View rootView) {
    // Holds the ID being checked, which becomes the reported name when a lookup returns null.
    int id;
    missingId: {
      id = R.id.float_close;
      // The lookup covers only the descendants of rootView.
      ImageView floatClose = ViewBindings.findChildViewById(rootView, id);
      if (floatClose == null) {
        break missingId;
      }

      id = R.id.floating_content;
      LinearLayout floatingContent = ViewBindings.findChildViewById(rootView, id);
      if (floatingContent == null) {
        break missingId;
      }

      // Takes the root directly, because child lookup skips it. The cast comes after two lookups,
      // so if float_close is missing, a NullPointerException is thrown before any
      // ClassCastException for a non-FrameLayout root.
      FrameLayout floatingRoot = (FrameLayout) rootView;

      id = R.id.floating_tv_speakcontent;
      TextView floatingTvSpeakcontent = ViewBindings.findChildViewById(rootView, id);
      if (floatingTvSpeakcontent == null) {
        break missingId;
      }

      // This is the last check, so a missing speakername view is reported only if every earlier
      // view was found.
      id = R.id.floating_tv_speakername;
      TextView floatingTvSpeakername = ViewBindings.findChildViewById(rootView, id);
      if (floatingTvSpeakername == null) {
        break missingId;
      }

      return new FloatingLayoutBinding((FrameLayout) rootView, floatClose, floatingContent,
          floatingRoot, floatingTvSpeakcontent, floatingTvSpeakername);
    }
    // Example: if floating_tv_speakcontent is missing, id holds its ID, and the message ends with
    // that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
