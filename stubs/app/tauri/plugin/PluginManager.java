// Stand-in for Tauri's plugin manager: the shared manager, the first activity, the plugin
// handles by name and the two launchers that the activity registers for the plugins.
package app.tauri.plugin;

import android.app.Activity;

import androidx.activity.result.ActivityResultLauncher;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PluginManager {
    public static final PluginManager a = new PluginManager();
    public static Activity b;
    public static Map<String, PluginHandle> c = new LinkedHashMap<>();
    public static ActivityResultLauncher d;
    public static ActivityResultLauncher e;
}
