/*
 * Wraps the inflated QR confirmation dialog layout, giving typed access to its confirm button,
 * image, header text and message text. Instances come from bind, called directly on an existing
 * view or through the inflate overloads. bind builds a binding only when all four children are
 * present.
 */
package com.weldalia.authentication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldalia.authentication.sdk.R;

public final class DialogConfirmQrBinding implements ViewBinding {
  /**
   * Holds the root passed to bind after a cast to ConstraintLayout; a root of any other type makes
   * that cast throw.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton buttonConfirm;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AppCompatTextView textViewHeader;

  @NonNull
  public final AppCompatTextView textViewMessage;

  private DialogConfirmQrBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton buttonConfirm, @NonNull ImageView imageView,
      @NonNull AppCompatTextView textViewHeader, @NonNull AppCompatTextView textViewMessage) {
    this.rootView = rootView;
    this.buttonConfirm = buttonConfirm;
    this.imageView = imageView;
    this.textViewHeader = textViewHeader;
    this.textViewMessage = textViewMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is deferred so one path serves both values of attachToParent; when it is true,
    // parent must not be null because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_confirm_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmQrBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in the order buttonConfirm, imageView, textViewHeader, textViewMessage. The
    // first null result breaks out with id still set to that view's ID.
    missingId: {
      id = R.id.buttonConfirm;
      AppCompatButton buttonConfirm = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirm == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textViewHeader;
      AppCompatTextView textViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeader == null) {
        break missingId;
      }

      id = R.id.textViewMessage;
      AppCompatTextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessage == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded, so every field of the binding is non-null.
      return new DialogConfirmQrBinding((ConstraintLayout) rootView, buttonConfirm, imageView,
          textViewHeader, textViewMessage);
    }
    // For example, a layout that has the other three views but lacks textViewMessage reaches here
    // with id equal to R.id.textViewMessage, and that ID's resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
