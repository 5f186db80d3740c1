package com.brisalor.miocc;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

/**
 * Confirms a page prompt with the trimmed text from the input field.
 */
public final class PromptTrimConfirmListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final JsPromptResult result;

    public PromptTrimConfirmListener(EditText editText, JsPromptResult jsPromptResult) {
        this.input = editText;
        this.result = jsPromptResult;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        dialogInterface.dismiss();
        String obj = this.input.getText().toString();
        // Strips leading and trailing spaces and control characters.
        int length = obj.length() - 1;
        int i3 = 0;
        boolean z = false;
        while (i3 <= length) {
            char charAt = obj.charAt(!z ? i3 : length);
            boolean z2 = charAt < ' ' || charAt == ' ';
            if (!z) {
                if (!z2) {
                    z = true;
                } else {
                    i3++;
                }
            } else if (!z2) {
                break;
            } else {
                length--;
            }
        }
        this.result.confirm(obj.subSequence(i3, length + 1).toString());
    }
}
