/*
 * Gives typed access to the activity_qr_scanner layout: a RelativeLayout root holding a
 * DecoratedBarcodeView scanner and a flashlight switch button. inflate creates the tree unattached
 * and adds it to the parent only on request, then bind finds the two children by id, scanner
 * first. If either view is missing, bind throws a NullPointerException carrying that view's
 * resource name.
 */
package com.weldalia.trueidsdk.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.weldalia.trueidsdk.R;

public final class QrScannerBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final DecoratedBarcodeView barcodeScanner;

    @NonNull
    public final Button switchFlashlight;

    public QrScannerBinding(@NonNull RelativeLayout rootView,
            @NonNull DecoratedBarcodeView barcodeScanner, @NonNull Button switchFlashlight) {
        this.rootView = rootView;
        this.barcodeScanner = barcodeScanner;
        this.switchFlashlight = switchFlashlight;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static QrScannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QrScannerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A true attachToParent with a null parent makes the addView call below throw.
        View root = inflater.inflate(R.layout.activity_qr_scanner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QrScannerBinding bind(@NonNull View rootView) {
        int id;
        // id tracks the lookup in progress, so the error below can name the view that was not
        // found.
        missingId: {
            id = R.id.barcodeScanner;
            DecoratedBarcodeView barcodeScanner = ViewBindings.findChildViewById(rootView, id);
            if (barcodeScanner == null) {
                break missingId;
            }

            id = R.id.switchFlashlight;
            Button switchFlashlight = ViewBindings.findChildViewById(rootView, id);
            if (switchFlashlight == null) {
                break missingId;
            }

            // The root must be a RelativeLayout, or the cast throws ClassCastException.
            return new QrScannerBinding((RelativeLayout) rootView, barcodeScanner, switchFlashlight);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
