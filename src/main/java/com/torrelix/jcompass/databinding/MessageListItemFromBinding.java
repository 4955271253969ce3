package com.torrelix.jcompass.databinding;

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

import com.torrelix.jcompass.R;

public final class MessageListItemFromBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Set only by the private constructor, which bind reaches after every lookup succeeded, so never
   * null on a live binding.
   */
  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView imgDeleteMessage;

  @NonNull
  public final ImageView imgLocationMap;

  @NonNull
  public final TextView txtMessageType;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final TextView txtUser;

  private MessageListItemFromBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull ImageView icon, @NonNull ImageView imgDeleteMessage,
      @NonNull ImageView imgLocationMap, @NonNull TextView txtMessageType,
      @NonNull TextView txtStatus, @NonNull TextView txtUser) {
    this.rootView = rootView;
    this.date = date;
    this.icon = icon;
    this.imgDeleteMessage = imgDeleteMessage;
    this.imgLocationMap = imgLocationMap;
    this.txtMessageType = txtMessageType;
    this.txtStatus = txtStatus;
    this.txtUser = txtUser;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageListItemFromBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageListItemFromBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The single-argument inflate passes a null parent, so the root's own layout parameters from
    // the layout are dropped; pass the intended parent here with attachToParent false to keep
    // them.
    View root = inflater.inflate(R.layout.message_list_item_from, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageListItemFromBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.date;
      // The result type comes from the variable, so a view with this id that is not a TextView
      // fails with ClassCastException here instead of returning null.
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.imgDeleteMessage;
      ImageView imgDeleteMessage = ViewBindings.findChildViewById(rootView, id);
      if (imgDeleteMessage == null) {
        break missingId;
      }

      id = R.id.imgLocationMap;
      ImageView imgLocationMap = ViewBindings.findChildViewById(rootView, id);
      if (imgLocationMap == null) {
        break missingId;
      }

      id = R.id.txtMessageType;
      TextView txtMessageType = ViewBindings.findChildViewById(rootView, id);
      if (txtMessageType == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      id = R.id.txtUser;
      TextView txtUser = ViewBindings.findChildViewById(rootView, id);
      if (txtUser == null) {
        break missingId;
      }

      return new MessageListItemFromBinding((RelativeLayout) rootView, date, icon,
          imgDeleteMessage, imgLocationMap, txtMessageType, txtStatus, txtUser);
    }
    // Only reached through a break: with date, icon and imgDeleteMessage found but imgLocationMap
    // absent, id equals R.id.imgLocationMap and the thrown message names it. getResourceName
    // itself throws Resources.NotFoundException if the id has no resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
