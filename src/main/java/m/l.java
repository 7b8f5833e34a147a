/*
 * A one-argument mapping run through b(); it is a kotlin Function1, so SequencesKt.map and
 * joinToString accept it.
 */
package m;

import kotlin.jvm.functions.Function1;

public interface l extends Function1 {
    Object b(Object arg);

    @Override
    default Object invoke(Object arg) {
        return b(arg);
    }
}
