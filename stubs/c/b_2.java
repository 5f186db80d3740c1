// Stand-in for androidx's minified ActivityResultCallback.
package c;

public interface b_2 {
    void a(Object result);
}
