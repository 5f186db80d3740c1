// Stand-in for Kotlin's minified string helpers (trim, split), on the JDK's own.
package L1;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class j_2 {
    private j_2() {}

    /** Trims leading and trailing whitespace. */
    public static CharSequence Q(String text) {
        return text.strip();
    }

    /** Splits on any of the delimiters, keeping empty parts. */
    public static List<String> N(CharSequence text, String[] delimiters) {
        String pattern = Arrays.stream(delimiters).map(Pattern::quote).collect(Collectors.joining("|"));
        return Arrays.asList(Pattern.compile(pattern).split(text, -1));
    }
}
