/*
 * Wraps the inflated web-view screen layout, holding typed references to its back and close
 * buttons, environment label, web view and progress bar. Both inflate overloads inflate the layout
 * and pass the result to bind, which can also be called on an already inflated view. bind resolves
 * every required child and throws if any is absent.
 */
package com.weldalia.authentication.databinding;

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

import com.weldalia.authentication.sdk.R;

public final class ActivityBaseWebViewBinding implements ViewBinding {
  /**
   * bind casts the given view to ConstraintLayout, so the layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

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

  private ActivityBaseWebViewBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnBack,
      @NonNull Button btnClose, @NonNull TextView textViewEnvironment, @NonNull WebView webView,
      @NonNull ProgressBar webViewProgressbar) {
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
  public static ActivityBaseWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the inflater use parent to build layout parameters without attaching the
    // view. Attachment is done explicitly below, and a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_base_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseWebViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its ID in id before the null check, so breaking out leaves id naming the
    // first missing view, in the order btnBack, btnClose, textViewEnvironment, webView,
    // webViewProgressbar.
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

      return new ActivityBaseWebViewBinding((ConstraintLayout) rootView, btnBack, btnClose,
          textViewEnvironment, webView, webViewProgressbar);
    }
    // Turns the failing ID into its resource name for the message; for example, if only webView is
    // absent, the exception names the webView ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
