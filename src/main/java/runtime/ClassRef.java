/*
 * A type backed by a Java class.
 */
package runtime;

import reflect.Typed;

public final class ClassRef implements Typed {
    public final Class<?> type;

    public ClassRef(Class<?> type) {
        this.type = type;
    }

    public Class<?> javaClass() {
        return type;
    }
}
