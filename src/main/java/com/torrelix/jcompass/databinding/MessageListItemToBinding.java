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

public final class MessageListItemToBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView imgDeleteMessage;

  @NonNull
  public final ImageView imgLocationMap;

  /**
   * The one view this layout has beyond message_list_item_from; it is looked up between
   * imgLocationMap and txtMessageType, so its absence is reported before any problem with those
   * later ones.
   */
  @NonNull
  public final TextView txtMessageToOnly;

  @NonNull
  public final TextView txtMessageType;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final TextView txtUser;

  private MessageListItemToBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull ImageView icon, @NonNull ImageView imgDeleteMessage,
      @NonNull ImageView imgLocationMap, @NonNull TextView txtMessageToOnly,
      @NonNull TextView txtMessageType, @NonNull TextView txtStatus, @NonNull TextView txtUser) {
    this.rootView = rootView;
    this.date = date;
    this.icon = icon;
    this.imgDeleteMessage = imgDeleteMessage;
    this.imgLocationMap = imgLocationMap;
    this.txtMessageToOnly = txtMessageToOnly;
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
  public static MessageListItemToBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageListItemToBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot fixed to false, parent affects only the layout parameters of the root;
    // adding it to parent happens next and needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.message_list_item_to, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageListItemToBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block gives the chain of lookups one failure exit: every failed check breaks
    // out with id still holding the id just tried, and only a complete set of eight views reaches
    // the return.
    missingId: {
      id = R.id.date;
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

      id = R.id.txtMessageToOnly;
      TextView txtMessageToOnly = ViewBindings.findChildViewById(rootView, id);
      if (txtMessageToOnly == null) {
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

      // The cast requires the root to be a RelativeLayout; bind on a view of another type throws
      // ClassCastException even after all children were found.
      return new MessageListItemToBinding((RelativeLayout) rootView, date, icon, imgDeleteMessage,
          imgLocationMap, txtMessageToOnly, txtMessageType, txtStatus, txtUser);
    }
    // Example: if only txtUser is missing, the first seven checks pass, id is R.id.txtUser, and
    // the message is the prefix followed by that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
