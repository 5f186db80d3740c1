/*
 * Bridges WebChromeClient callbacks to native UI. JavaScript dialogs become AlertDialogs whose
 * buttons complete the page's JsResult. Camera or microphone requests and file inputs go through
 * the two launchers that the constructor registers, both reporting to PermissionOrResultCallback.
 * Before launching, each request stores a listener in permissionListener or
 * activityResultListener, and the field holds just one listener of each kind, so a newer request
 * replaces an older one that has not yet returned.
 */
package com.brisalor.miocc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the page's alert, confirm and prompt as dialogs, and runs the page's camera or microphone
 * requests and file inputs through the activity's permission and activity result launchers.
 */
public final class RustWebChromeClient extends WebChromeClient {
    public interface PermissionListener {
        void onPermissionResult(boolean granted);
    }

    public interface ActivityResultListener {
        void onActivityResult(ActivityResult result);
    }

    /**
     * The activity that owns the launchers and serves as the dialogs' context.
     */
    public final ComponentActivity activity;
    public PermissionListener permissionListener;
    public ActivityResultListener activityResultListener;
    private final ActivityResultLauncher permissionLauncher;
    private final ActivityResultLauncher activityResultLauncher;

    public RustWebChromeClient(ComponentActivity activity) {
        this.activity = activity;
        // Registration must happen before the activity starts, so this client has to be
        // constructed during onCreate, as WryActivity does. Callback index 0 receives permission
        // results and index 1 activity results.
        this.permissionLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PermissionOrResultCallback(this, 0));
        this.activityResultLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PermissionOrResultCallback(this, 1));
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", new JsDialogConfirmListener(result, 0))
                .setOnCancelListener(new JsDialogCancelListener(result, 0))
                .show();
        // Returning true tells WebView that the app shows the dialog itself and will complete the
        // result, so WebView shows none of its own.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", new JsDialogConfirmListener(result, 2))
                .setNegativeButton("Cancel", new JsDialogConfirmListener(result, 1))
                .setOnCancelListener(new JsDialogCancelListener(result, 1))
                .show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Prefilled with the page's default value, so pressing OK unchanged returns that value.
        EditText input = new EditText(activity);
        input.setText(defaultValue);
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setView(input)
                .setPositiveButton("OK", new PromptTrimConfirmListener(input, result))
                .setNegativeButton("Cancel", new JsDialogConfirmListener(result, 3))
                .setOnCancelListener(new JsDialogCancelListener(result, 2))
                .show();
        return true;
    }

    /**
     * Asks for the Android permissions behind the page's camera and microphone request, then grants
     * or denies the request; a request for neither is denied.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // A request for both video and audio asks for CAMERA and RECORD_AUDIO together in a single
        // launch.
        List<String> permissions = new ArrayList<>();
        for (String resource : request.getResources()) {
            if (resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (resource.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        if (permissions.isEmpty()) {
            // No mapped permission means nothing to ask for, so the page is answered at once.
            request.deny();
            return;
        }
        // Stored before launch so that the result callback can answer this particular request.
        permissionListener = granted -> {
            if (granted) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        };
        permissionLauncher.launch(permissions.toArray(new String[0]));
    }

    /**
     * Starts the chooser that the page's file input asks for; the picked file, or none, goes back
     * to the page.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Only getData's Uri is returned. A cancelled or empty result sends null, which WebView
        // treats as no file chosen; the callback must be answered once in either case.
        activityResultListener = result -> {
            Uri picked = result.getData() == null ? null : result.getData().getData();
            filePathCallback.onReceiveValue(result.getResultCode() == Activity.RESULT_OK && picked != null ? new Uri[] {picked} : null);
        };
        // createIntent builds the chooser from the input's own parameters; returning true promises
        // that the callback will be answered.
        activityResultLauncher.launch(fileChooserParams.createIntent());
        return true;
    }
}
