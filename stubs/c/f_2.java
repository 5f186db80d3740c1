// Stand-in for androidx's minified ActivityResultLauncher: one registration of an activity.
package c;

import androidx.activity.ComponentActivity;

public final class f_2 {
    public final ComponentActivity activity;
    public final int requestCode;

    public f_2(ComponentActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** Starts the registered contract's request with this input. */
    public void F(Object input) {
        activity.launch(requestCode, input);
    }
}
