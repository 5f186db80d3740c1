// Stand-in for androidx's minified LifecycleOwner.
package androidx.lifecycle;

public interface u_2 {
}
