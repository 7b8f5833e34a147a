/*
 * Volatile counter; matches reports whether an expected value still equals it.
 */
package app.input;

public final class Generation {
    public volatile long current = 0L;

    public final boolean matches(long expected) {
        return expected == current;
    }
}
