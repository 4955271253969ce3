/*
 * Binds the help layout, exposing its LinearLayout root and a single required WebView. inflate
 * passes the inflated tree to bind, which finds the WebView by id and throws if it is absent. A
 * returned binding therefore always holds both views.
 */
package com.torrelix.jcompass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrelix.jcompass.R;

public final class HelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView wbvHelp;

  private HelpBinding(@NonNull LinearLayout rootView, @NonNull WebView wbvHelp) {
    this.rootView = rootView;
    this.wbvHelp = wbvHelp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attachment is left to the addView call below, so whether the root is attached depends only
    // on attachToParent. Otherwise parent only supplies layout params.
    View root = inflater.inflate(R.layout.help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id being searched for, so the code after the block can name it in the
    // exception.
    missingId: {
      id = R.id.wbvHelp;
      WebView wbvHelp = ViewBindings.findChildViewById(rootView, id);
      if (wbvHelp == null) {
        break missingId;
      }

      return new HelpBinding((LinearLayout) rootView, wbvHelp);
    }
    // getResourceName turns the numeric id into a readable name such as package:id/wbvHelp for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
