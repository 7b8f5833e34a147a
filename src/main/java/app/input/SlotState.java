/*
 * Mutable slot flags that start with no timestamp, not ready and not cancelled.
 */
package app.input;

public final class SlotState {
    public Long timestamp;
    public boolean ready, cancelled;
    public SlotState() {
        timestamp = null;
        ready = cancelled = false;
    }
}
