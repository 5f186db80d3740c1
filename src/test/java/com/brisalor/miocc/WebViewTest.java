/*
 * Exercises the RustWebView's chrome and web clients directly: JavaScript alert, confirm and
 * prompt dialogs, a camera request routed through Android's runtime permission result, file input
 * through an activity result, main-thread loads and script results reported to Rust, and the retry
 * of a refused load. Dialogs are shown and answered by idling the main looper around each step,
 * and activity results are fed back with receiveResult so the client callbacks run as after the
 * system returns.
 */
package com.brisalor.miocc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

public class WebViewTest extends AppTest {
    /**
     * One entry per confirmed dialog result, holding the prompt's string result, which is null for
     * alerts and confirms.
     */
    final List<String> answers = new ArrayList<>();
    /**
     * Every result handed to the chrome client, in order, to check afterwards which were
     * cancelled.
     */
    final List<JsPromptResult> results = new ArrayList<>();

    JsPromptResult result() {
        // Only confirmed results add to answers, as the final assertions expect; cancelled ones
        // add nothing.
        JsPromptResult result = new JsPromptResult(done -> answers.add("confirmed " + ((JsPromptResult) done).getStringResult()));
        results.add(result);
        return result;
    }

    RustWebView view() {
        return (RustWebView) activity.webView;
    }

    WebChromeClient chrome() {
        return shadowOf(view()).getWebChromeClient();
    }

    /**
     * Idles first so a dialog posted to the main looper is showing before it is fetched.
     */
    static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so the answer reaches the JsPromptResult before the next step.
     */
    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void pageDialogsConfirmOrCancel() {
        // Six dialogs in turn: alert OK, alert back, confirm OK, confirm cancel, prompt OK and
        // prompt cancel, giving alternating confirmed and cancelled results.
        chrome().onJsAlert(view(), "", "hi", result());
        press(DialogInterface.BUTTON_POSITIVE);
        chrome().onJsAlert(view(), "", "hi", result());
        dialog().onBackPressed();
        chrome().onJsConfirm(view(), "", "sure?", result());
        press(DialogInterface.BUTTON_POSITIVE);
        chrome().onJsConfirm(view(), "", "sure?", result());
        press(DialogInterface.BUTTON_NEGATIVE);
        chrome().onJsPrompt(view(), "", "name?", "x", result());
        EditText input = (EditText) shadowOf(dialog()).getView();
        assertEquals("x", input.getText().toString());
        // The surrounding spaces and newline are expected to be trimmed, so this prompt confirms
        // with Mio.
        input.setText("  Mio \n");
        press(DialogInterface.BUTTON_POSITIVE);
        chrome().onJsPrompt(view(), "", "name?", "x", result());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("confirmed null", "confirmed null", "confirmed Mio"), answers);
        assertEquals(List.of(false, true, false, true, false, true),
                results.stream().map(result -> shadowOf(result).wasCancelled()).collect(Collectors.toList()));
    }

    /**
     * Records the chrome client's answer: grant stores the first granted resource, deny stores
     * denied.
     */
    static final class CameraRequest extends PermissionRequest {
        String answer;

        public Uri getOrigin() {
            return Uri.parse("https://tauri.localhost/");
        }

        public String[] getResources() {
            return new String[] {RESOURCE_VIDEO_CAPTURE};
        }

        public void grant(String[] resources) {
            answer = "granted " + resources[0];
        }

        public void deny() {
            answer = "denied";
        }
    }

    /**
     * Extra key for the permission names, used both in the request intent and in the result sent
     * back.
     */
    static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /**
     * Raises a camera request from the page, then answers the system permission request with the
     * given grant code; the returned request shows what the chrome client decided.
     */
    CameraRequest askCamera(int grant) {
        CameraRequest request = new CameraRequest();
        chrome().onPermissionRequest(request);
        // Android's permission request and its answer, as the system hands it back.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] permissions = asked.getStringArrayExtra(PERMISSION_NAMES);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, permissions);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {grant}));
        return request;
    }

    @Test
    public void cameraRequestFollowsThePermission() {
        // A granted camera permission grants the video capture resource; a denied one denies the
        // page's request.
        assertEquals("granted " + PermissionRequest.RESOURCE_VIDEO_CAPTURE, askCamera(PackageManager.PERMISSION_GRANTED).answer);
        assertEquals("denied", askCamera(PackageManager.PERMISSION_DENIED).answer);
    }

    /**
     * A single-file open chooser for images, whose createIntent gives a GET_CONTENT image intent.
     */
    static final class Params extends WebChromeClient.FileChooserParams {
        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[] {"image/*"};
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
    }

    @Test
    public void fileInputGetsThePickedFileOrNothing() {
        Uri picked = Uri.parse("content://media/external/images/7");
        List<Uri[]> given = new ArrayList<>();
        // Both rounds return the same data URI; only the OK round should reach the page's callback
        // with it, while the cancelled round passes null.
        for (int code : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            chrome().onShowFileChooser(view(), given::add, new Params());
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
            shadowOf(activity).receiveResult(request.intent, code, new Intent().setData(picked));
        }
        assertArrayEquals(new Uri[] {picked}, given.get(0));
        assertNull(given.get(1));
    }

    @Test
    public void loadsAndScriptResultsReachTheirEnds() {
        ShadowWebView shadow = shadowOf(view());
        // The main-thread variants post their work, so the looper must idle before the shadow
        // shows the load.
        view().loadUrlMainThread("https://tauri.localhost/next");
        idle();
        assertEquals("https://tauri.localhost/next", shadow.getLastLoadedUrl());
        view().loadHTMLMainThread("<p>MioCC</p>");
        idle();
        assertEquals("<p>MioCC</p>", shadow.getLastLoadData().data);
        // Index 4 is the first Rust line after the four launch lines; the result for callback 7 is
        // reported for the main view with the value the callback received.
        view().evalScript(7, "1 + 1");
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertEquals("onEval main 7 2", ShadowLog.getLogsForTag("Rust").get(4).msg);
    }

    /**
     * A main-frame GET with no headers, gesture or redirect, enough for the client's request
     * handling.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    static final WebResourceError REFUSED = new WebResourceError() {
        public int getErrorCode() {
            return WebViewClient.ERROR_CONNECT;
        }

        public CharSequence getDescription() {
            return "refused";
        }
    };

    @Test
    public void refusedLoadIsRetriedOnce() {
        WebViewClient client = shadowOf(view()).getWebViewClient();
        String url = "http://localhost:1430/";
        // The refused URL is loaded again straight away.
        client.onReceivedError(view(), request(url), REFUSED);
        assertEquals(url, shadowOf(view()).getLastLoadedUrl());
        // The first intercepted request after the refusal is expected to bring one more load of
        // the refused URL; in the second round about:blank stays in place.
        for (String expected : new String[] {url, "about:blank"}) {
            view().loadUrl("about:blank");
            client.shouldInterceptRequest(view(), request("https://tauri.localhost/app.js"));
            idle();
            assertEquals(expected, shadowOf(view()).getLastLoadedUrl());
        }
        // Once the URL itself has been requested, a further refusal is not retried and about:blank
        // stays loaded.
        client.shouldInterceptRequest(view(), request(url));
        client.onReceivedError(view(), request(url), REFUSED);
        idle();
        assertEquals("about:blank", shadowOf(view()).getLastLoadedUrl());
    }
}
