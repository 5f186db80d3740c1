// Stand-in for Kotlin's minified closeFinally.
package r0;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;

public final class V_2 {
    private V_2() {}

    /** Closes the resource; a close failure is added to the pending throwable, if any. */
    public static void d(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (IOException closeFailure) {
            if (cause == null) {
                throw new UncheckedIOException(closeFailure);
            }
            cause.addSuppressed(closeFailure);
        }
    }
}
