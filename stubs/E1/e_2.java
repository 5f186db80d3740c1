// Stand-in for Kotlin's minified null and equality checks (Intrinsics), on the JDK's own.
package E1;

import java.util.Objects;

public final class e_2 {
    private e_2() {}

    /** Null-safe equality. */
    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static void b(Object value) {
        Objects.requireNonNull(value);
    }

    /** The expression's value must not be null. */
    public static void d(String expression, Object value) {
        Objects.requireNonNull(value, () -> expression + " must not be null");
    }

    /** The parameter must not be null. */
    public static void e(String parameter, Object value) {
        Objects.requireNonNull(value, () -> "Parameter specified as non-null is null: " + parameter);
    }

    /** A lateinit property was read before it was set. */
    public static void g(String property) {
        throw new IllegalStateException("lateinit property " + property + " has not been initialized");
    }
}
