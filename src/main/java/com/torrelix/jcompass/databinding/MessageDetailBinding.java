package com.torrelix.jcompass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrelix.jcompass.R;

public final class MessageDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final CheckBox chkApproved;

  @NonNull
  public final CheckBox chkProcessed;

  @NonNull
  public final EditText txtMessage;

  private MessageDetailBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnSave, @NonNull CheckBox chkApproved, @NonNull CheckBox chkProcessed,
      @NonNull EditText txtMessage) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.chkApproved = chkApproved;
    this.chkProcessed = chkProcessed;
    this.txtMessage = txtMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the root afterwards means parent only supplies
    // layout parameters; attachToParent true needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.message_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break out of this block leaves id naming the first
    // missing view. Example: with btnCancel and btnSave found but chkApproved absent, the block
    // exits at that check and the message ends with the resource name of chkApproved in
    // package:type/entry form.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.chkApproved;
      CheckBox chkApproved = ViewBindings.findChildViewById(rootView, id);
      if (chkApproved == null) {
        break missingId;
      }

      id = R.id.chkProcessed;
      CheckBox chkProcessed = ViewBindings.findChildViewById(rootView, id);
      if (chkProcessed == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      EditText txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      return new MessageDetailBinding((LinearLayout) rootView, btnCancel, btnSave, chkApproved,
          chkProcessed, txtMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
