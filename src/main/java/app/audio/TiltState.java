/*
 * Mutable head-tilt detection state: a smoothed pitch, the tilted flag and the time the current
 * hold began, plus fixed thresholds set in the constructor.
 */
package app.audio;

/** Thresholds and running state of the head-tilt detection. */
public final class TiltState {
    public float smoothedPitch;
    public boolean tilted;
    public long tiltStartMs;
    public final float triggerY;
    public final float enterPitch;
    public final float exitPitch;
    public final long holdMs;

    public TiltState() {
        triggerY = 2.5F;
        // Entering a tilt needs pitch below -45°, and leaving needs pitch above -30°, which gives
        // a 15° hysteresis band.
        enterPitch = -45.0F;
        exitPitch = -30.0F;
        holdMs = 450L;
    }
}
