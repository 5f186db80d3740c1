/*
 * Cancel listener for dialogs that answer a WebView JavaScript dialog: when the user backs out, it
 * dismisses the dialog and cancels the pending JsResult. All kinds do the same
 * dismiss-then-cancel, but only the default branch casts result to JsPromptResult. That cast
 * throws ClassCastException if a plain JsResult comes with a kind other than 0 or 1.
 */
package com.brisalor.miocc;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import kotlin.jvm.internal.Intrinsics;

public final class JsDialogCancelListener implements DialogInterface.OnCancelListener {

    public final int kind;
    public final JsResult result;

    public JsDialogCancelListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                JsResult jsResult = this.result;
                Intrinsics.checkNotNullParameter(jsResult, "$result");
                Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
                dialogInterface.dismiss();
                // Cancelling reports the dialog as declined to the page; leaving the JsResult
                // unanswered would keep the page's script blocked.
                jsResult.cancel();
                return;
            case 1:
                JsResult jsResult2 = this.result;
                Intrinsics.checkNotNullParameter(jsResult2, "$result");
                Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
                dialogInterface.dismiss();
                jsResult2.cancel();
                return;
            default:
                JsPromptResult jsPromptResult = (JsPromptResult) this.result;
                Intrinsics.checkNotNullParameter(jsPromptResult, "$result");
                Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
                dialogInterface.dismiss();
                jsPromptResult.cancel();
                return;
        }
    }
}
