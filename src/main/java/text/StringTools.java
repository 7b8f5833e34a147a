/*
 * String helpers; they hand on to kotlin-stdlib.
 */
package text;

import java.util.List;

import kotlin.text.StringsKt;

public final class StringTools {
    private StringTools() {}

    /**
     * Index of the first ch in text, or -1. Bit 4 of defaults leaves ignoreCase at its default,
     * false; the search always starts at 0.
     */
    public static int indexOf(CharSequence text, char ch, boolean ignoreCase, int defaults) {
        return StringsKt.indexOf(text, ch, 0, (defaults & 4) == 0 && ignoreCase);
    }

    public static List<String> split(CharSequence text, char[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }
}
