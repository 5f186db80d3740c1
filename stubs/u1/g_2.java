// Stand-in for Kotlin's minified toList.
package u1;

import java.util.ArrayList;
import java.util.List;

public final class g_2 {
    private g_2() {}

    /** The elements as a new list, in iteration order. */
    public static <T> List<T> J(Iterable<T> iterable) {
        List<T> list = new ArrayList<>();
        iterable.forEach(list::add);
        return list;
    }
}
