// Stand-in for Tauri's plugin-manager result callbacks (kinds 2, 3 and 4). They hand a result to
// the plugin call that started the request; this app registers no plugins, so none is waiting.
package K;

import androidx.activity.result.ActivityResultCallback;

public final class h implements ActivityResultCallback {
    public final int kind;

    public h(int kind) {
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
    }
}
