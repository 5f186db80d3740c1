// Stand-in for androidx's minified DefaultLifecycleObserver: a resume, b create, c destroy,
// d pause, e start, f stop.
package androidx.lifecycle;

public interface f_2 {
    default void a(u_2 owner) {}

    default void b(u_2 owner) {}

    default void c(u_2 owner) {}

    default void d(u_2 owner) {}

    default void e(u_2 owner) {}

    default void f(u_2 owner) {}
}
