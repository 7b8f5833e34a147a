/*
 * Shared immutable values.
 */
package g;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class Constants {
    private Constants() {}

    public static final List EMPTY_LIST = CollectionsKt.emptyList();
}
