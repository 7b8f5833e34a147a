/*
 * Decimal parsing that gives null instead of throwing; hands on to kotlin-stdlib.
 */
package text;

import kotlin.text.StringsKt;

public final class Integers {
    private Integers() {}

    public static Integer parseOrNull(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
