/*
 * A deferred computation run through create(); it is a kotlin Function0, so LazyKt.lazy and
 * callers of invoke() accept it.
 */
package callbacks;

import kotlin.jvm.functions.Function0;

public interface ResultSupplier extends Function0<Object> {
    Object create();

    @Override
    default Object invoke() {
        return create();
    }
}
