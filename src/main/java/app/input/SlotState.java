/*
 * Mutable slot flags that start with no camera-key time, not pressed and not cancelled.
 */
package app.input;

public final class SlotState {
    public Long lastCameraKeyAt;
    public boolean pressed, cancelled;
    public SlotState() {
        lastCameraKeyAt = null;
        pressed = cancelled = false;
    }
}
