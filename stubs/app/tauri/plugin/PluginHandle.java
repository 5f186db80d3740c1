// Stand-in for Tauri's plugin handle: the registered plugin.
package app.tauri.plugin;

public class PluginHandle {
    public Plugin a;
}
