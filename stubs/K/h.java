// Stand-in for Tauri's plugin-manager result callbacks (kinds 2, 3 and 4). They hand a result to
// the plugin call that started the request; this app registers no plugins, so none is waiting.
package K;

public final class h implements c.b_2 {
    public final int kind;

    public h(int kind) {
        this.kind = kind;
    }

    @Override
    public void a(Object result) {
    }
}
