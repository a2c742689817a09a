/*
 * Gives typed access to the views of the dialog_confirm_qr layout: a ConstraintLayout root with a
 * confirm button, an image, and header and message text views. inflate builds the tree unattached,
 * adds it to the given parent if asked, then binds it. bind looks up the four children by id in a
 * fixed order and returns a binding only when every one is present. The first missing id is turned
 * into its resource name and thrown in a NullPointerException.
 */
package com.weldalia.trueidsdk.internal;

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

import com.weldalia.trueidsdk.R;

public final class DialogConfirmQrBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton buttonConfirm;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final AppCompatTextView textViewHeader;

    @NonNull
    public final AppCompatTextView textViewMessage;

    public DialogConfirmQrBinding(@NonNull ConstraintLayout rootView,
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
        // attachToParent is never passed to the inflater; the view is added afterwards instead. A
        // true flag therefore needs a non-null parent, or addView throws.
        View root = inflater.inflate(R.layout.dialog_confirm_qr, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogConfirmQrBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labeled block to the throw below, with id still
        // naming that view. The constructor call is reached only when all four lookups succeed.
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

            // Assumes the layout root is a ConstraintLayout; otherwise the cast throws
            // ClassCastException.
            return new DialogConfirmQrBinding((ConstraintLayout) rootView, buttonConfirm, imageView,
                    textViewHeader, textViewMessage);
        }
        // getResourceName gives the full package, type and entry name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
