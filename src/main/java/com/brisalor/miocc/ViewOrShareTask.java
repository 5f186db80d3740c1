/*
 * Runnable that hands a saved output to other apps through a system chooser. Kind 0 sends a VIEW
 * intent with the output's URI and MIME type; every other kind sends a SEND intent with the URI as
 * a stream extra. Both branches grant read permission on the URI and start the chooser from the
 * given activity.
 */
package com.brisalor.miocc;

import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class ViewOrShareTask implements Runnable {

    public final int kind;
    public final MainActivity activity;
    public final MainActivity.SavedOutput output;

    public ViewOrShareTask(MainActivity activity, MainActivity.SavedOutput output, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.output = output;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                MainActivity.SavedOutput savedOutput = this.output;
                Intrinsics.checkNotNullParameter(savedOutput, "$output");
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                // setDataAndType sets both values together; calling setData and then setType
                // separately would clear the other.
                viewIntent.setDataAndType(savedOutput.uri, savedOutput.mimeType);
                // The read grant gives the receiving app access to the URI; without it a content
                // URI from this app is usually unreadable there.
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mainActivity.startActivity(Intent.createChooser(viewIntent, "Open MioCC file"));
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                MainActivity.SavedOutput savedOutput2 = this.output;
                Intrinsics.checkNotNullParameter(savedOutput2, "$output");
                Intent shareIntent = new Intent("android.intent.action.SEND");
                // For SEND, the URI goes in the stream extra rather than the intent data, and the
                // type is set on its own.
                shareIntent.setType(savedOutput2.mimeType);
                shareIntent.putExtra("android.intent.extra.STREAM", savedOutput2.uri);
                // Needed here too, so the receiving app can open the shared stream.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mainActivity2.startActivity(Intent.createChooser(shareIntent, "Share MioCC file"));
                return;
        }
    }
}
