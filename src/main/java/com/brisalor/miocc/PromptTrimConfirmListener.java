/*
 * Confirm handler for a WebView JavaScript prompt dialog: on click it dismisses the dialog and
 * answers the pending JsPromptResult with the EditText's text trimmed at both ends.
 */
package com.brisalor.miocc;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

public final class PromptTrimConfirmListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final JsPromptResult result;

    public PromptTrimConfirmListener(EditText input, JsPromptResult result) {
        this.input = input;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        dialogInterface.dismiss();
        String text = this.input.getText().toString();
        // Strips leading and trailing spaces and control characters.
        int end = text.length() - 1;
        int start = 0;
        boolean startFound = false;
        // start first moves past leading blanks, then end moves back over trailing ones. For
        // example, "  hi \n" gives start 2 and end 3, so the answer is hi.
        while (start <= end) {
            char c = text.charAt(!startFound ? start : end);
            // Only chars up to code 32 count as blank, so a non-breaking space is kept.
            boolean isSpace = c < ' ' || c == ' ';
            if (!startFound) {
                if (!isSpace) {
                    startFound = true;
                } else {
                    start++;
                }
            } else if (!isSpace) {
                break;
            } else {
                end--;
            }
        }
        // All-blank or empty input leaves start past end, which gives an empty string rather than
        // null.
        this.result.confirm(text.subSequence(start, end + 1).toString());
    }
}
