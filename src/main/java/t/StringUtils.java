/*
 * Substring test with optional case folding; hands on to kotlin-stdlib.
 */
package t;

import kotlin.text.StringsKt;

public final class StringUtils {
    private StringUtils() {}

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }
}
