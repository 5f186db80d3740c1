/*
 * Callback for two kinds of activity results on a RustWebChromeClient. Kind 0 receives a map of
 * permission grants and reports one combined boolean to the client's permissionListener; every
 * other kind forwards an ActivityResult to the client's activityResultListener. Listeners are read
 * from the client when the result arrives, not at construction, so the listener set at that moment
 * is the one called. When the relevant listener is null, the result is dropped.
 */
package com.brisalor.miocc;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionOrResultCallback implements ActivityResultCallback {

    public final int kind;
    public final RustWebChromeClient client;

    public PermissionOrResultCallback(RustWebChromeClient client, int kind) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (this.kind) {
            case 0:
                Map map = (Map) obj;
                Intrinsics.checkNotNullParameter(map, "isGranted");
                // With no permission listener set, the map is ignored.
                if (this.client.permissionListener != null) {
                    // Granted only when every requested permission was granted.
                    boolean granted = true;
                    // An empty map leaves granted true, so a request with no entries reports
                    // granted. A null value would throw here.
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        if (!((Boolean) entry.getValue()).booleanValue()) {
                            granted = false;
                        }
                    }
                    RustWebChromeClient.PermissionListener permissionListener = this.client.permissionListener;
                    Intrinsics.checkNotNull(permissionListener);
                    permissionListener.onPermissionResult(granted);
                    return;
                }
                return;
            default:
                // The default kind expects obj to be an ActivityResult; checkNotNullParameter
                // throws on null.
                ActivityResult result = (ActivityResult) obj;
                Intrinsics.checkNotNullParameter(result, "result");
                RustWebChromeClient.ActivityResultListener activityResultListener = this.client.activityResultListener;
                if (activityResultListener != null) {
                    activityResultListener.onActivityResult(result);
                    return;
                }
                return;
        }
    }
}
