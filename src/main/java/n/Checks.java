/*
 * Null-safe equality used by the value classes; hands on to kotlin-stdlib.
 */
package n;

import kotlin.jvm.internal.Intrinsics;

public final class Checks {
    private Checks() {}

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
