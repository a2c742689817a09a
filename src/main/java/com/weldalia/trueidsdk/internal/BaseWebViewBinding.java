/*
 * Gives typed access to the views of the activity_base_web_view layout: a ConstraintLayout root
 * with back and close buttons, an environment text view, a WebView and its progress bar. The
 * inflate overloads build the view tree and pass it to bind. bind looks up each child by id in a
 * fixed order and constructs the binding only after all five are found. The first absent id stops
 * the lookup and is reported in a NullPointerException, so a layout edit that drops or renames a
 * view fails at bind time.
 */
package com.weldalia.trueidsdk.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldalia.trueidsdk.R;

public final class BaseWebViewBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final Button btnBack;

    @NonNull
    public final Button btnClose;

    @NonNull
    public final TextView textViewEnvironment;

    @NonNull
    public final WebView webView;

    @NonNull
    public final ProgressBar webViewProgressbar;

    public BaseWebViewBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnBack,
            @NonNull Button btnClose, @NonNull TextView textViewEnvironment,
            @NonNull WebView webView, @NonNull ProgressBar webViewProgressbar) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnClose = btnClose;
        this.textViewEnvironment = textViewEnvironment;
        this.webView = webView;
        this.webViewProgressbar = webViewProgressbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BaseWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        // The one-argument form inflates with no parent and never attaches the view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BaseWebViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached and added by hand, so the returned root is the
        // layout itself rather than the parent. A true attachToParent with a null parent makes
        // addView throw.
        View root = inflater.inflate(R.layout.activity_base_web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BaseWebViewBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so after a break it holds the id of the missing view.
        int id;
        missingId: {
            id = R.id.btnBack;
            Button btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnClose;
            Button btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.textViewEnvironment;
            TextView textViewEnvironment = ViewBindings.findChildViewById(rootView, id);
            if (textViewEnvironment == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            id = R.id.webViewProgressbar;
            ProgressBar webViewProgressbar = ViewBindings.findChildViewById(rootView, id);
            if (webViewProgressbar == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout, so any other root type throws
            // ClassCastException.
            return new BaseWebViewBinding((ConstraintLayout) rootView, btnBack, btnClose,
                    textViewEnvironment, webView, webViewProgressbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
