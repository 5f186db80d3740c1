/*
 * Click listener for a button of a WebView JavaScript dialog: each kind dismisses the dialog, then
 * settles the pending JsResult. Kinds 0 and 2 confirm it, while kind 1 and any kind above 2 cancel
 * it, so one class serves both buttons depending on the kind given at construction. The clicked
 * button index is not read; the kind alone decides the answer.
 */
package com.brisalor.miocc;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import kotlin.jvm.internal.Intrinsics;

public final class JsDialogConfirmListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final JsResult result;

    public JsDialogConfirmListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                JsResult jsResult = this.result;
                Intrinsics.checkNotNullParameter(jsResult, "$result");
                Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
                dialogInterface.dismiss();
                jsResult.confirm();
                return;
            case 1:
                JsResult jsResult2 = this.result;
                Intrinsics.checkNotNullParameter(jsResult2, "$result");
                Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
                dialogInterface.dismiss();
                // Kind 1 cancels instead of confirming, reporting the dialog to the page as
                // declined.
                jsResult2.cancel();
                return;
            case 2:
                JsResult jsResult3 = this.result;
                Intrinsics.checkNotNullParameter(jsResult3, "$result");
                Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
                dialogInterface.dismiss();
                jsResult3.confirm();
                return;
            default:
                // Kinds other than 0, 1 and 2 need a JsPromptResult, and cancelling it answers the
                // prompt without a value.
                JsPromptResult jsPromptResult = (JsPromptResult) this.result;
                Intrinsics.checkNotNullParameter(jsPromptResult, "$result");
                Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
                dialogInterface.dismiss();
                jsPromptResult.cancel();
                return;
        }
    }
}
