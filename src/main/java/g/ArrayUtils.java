/*
 * Array helpers; they hand on to kotlin-stdlib.
 */
package g;

import java.util.List;

import kotlin.collections.ArraysKt;

public final class ArrayUtils {
    private ArrayUtils() {}

    /** A fixed-size list view of the array. */
    public static <T> List<T> asList(T[] array) {
        return ArraysKt.asList(array);
    }
}
