// Stand-in for Tauri's plugin base class.
package app.tauri.plugin;

public class Plugin {
}
