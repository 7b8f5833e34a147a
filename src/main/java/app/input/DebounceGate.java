/*
 * Filters repeated boolean signals: allow drops a value equal to the last accepted one when it
 * arrives inside a short window, and records every value it lets through.
 */
package app.input;

public final class DebounceGate {
    public Long lastAt;
    public boolean lastValue;
    public int lastKind = 2;

    /**
     * Returns false for a repeat of the same value within the debounce window
     * (230 ms when kind 1 follows kind 1, otherwise 480 ms); otherwise records it and returns true.
     */
    public final boolean allow(boolean value, int kind, long now) {
        Long last = lastAt;
        long threshold = kind == 1 && lastKind == 1 ? 230L : 480L;
        if (last != null) {
            long deltaMs = now - last;
            // Rejected calls don't move lastAt, so the window runs from the last accepted call,
            // and a negative delta is never suppressed. The same value at 100 ms and then 300 ms,
            // both kind 1, is dropped because 200 < 230.
            if (0L <= deltaMs && deltaMs < threshold && value == lastValue) {
                return false;
            }
        }
        lastAt = now;
        lastValue = value;
        lastKind = kind;
        return true;
    }
}
