/*
 * Turns accelerometer and proximity readings into state changes posted to the activity's handler
 * as ActivityUpdater tasks, with third argument 0 for proximity and 1 for tilt.
 * refreshRegistration registers the sensors, registering or unregistering the accelerometer by
 * tiltEnabled. onSensorChanged runs a proximity debounce and a tilt state machine kept in
 * TiltState. When running is set, stop unregisters everything and clears the tilt state. The first
 * constructor argument is used only to look up the sensor service.
 */
package app.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.SystemClock;

import com.cymezo.pptremote.MainActivity;

import app.hud.ActivityUpdater;
import kotlin.text.StringsKt;

public final class SensorController implements SensorEventListener {
    /**
     * stop does nothing unless this is true.
     */
    public boolean running;
    /**
     * Kept so refreshRegistration never registers the same sensor twice and knows what to
     * unregister.
     */
    public boolean accelRegistered;
    public boolean proximityRegistered;
    // Start of the current "far" period; the display only turns off after it lasts long enough.
    public long nearSinceMs;
    public final MainActivity activity;
    public final SensorManager sensorManager;
    public final Sensor accelerometer;
    public final Sensor proximitySensor;
    public final TiltState tiltState;
    /**
     * Volatile because it is read on each sensor event and at registration and may be written
     * elsewhere.
     */
    public volatile boolean tiltEnabled;
    /**
     * Starts true, so near readings post nothing until a confirmed far period has flipped it.
     */
    public boolean isNear;

    public SensorController(MainActivity context, MainActivity activity) {
        this.activity = activity;
        // If the service is missing or of another type, sensorManager and both sensors stay null,
        // and refreshRegistration then returns at once.
        Object systemService = context.getSystemService(Context.SENSOR_SERVICE);
        boolean isSensorManager = systemService instanceof SensorManager;
        Sensor proximity = null;
        sensorManager = isSensorManager ? (SensorManager) systemService : null;
        accelerometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        String model = Build.MODEL;
        String empty = "";
        // The proximity sensor is not used on "glasses2" devices.
        if (!StringsKt.contains(model == null ? "" : model, "glasses2", true)) {
            String device = Build.DEVICE;
            // The proximity sensor is looked up only when neither MODEL nor DEVICE contains the
            // marker; a null value is checked as an empty string.
            if (!StringsKt.contains(device != null ? device : empty, "glasses2", true) && sensorManager != null) {
                proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            }
        }
        proximitySensor = proximity;
        tiltState = new TiltState();
        tiltEnabled = true;
        isNear = true;
    }

    public final void stop() {
        if (!running) {
            return;
        }
        running = false;
        accelRegistered = false;
        proximityRegistered = false;
        SensorManager manager = sensorManager;
        if (manager != null) {
            manager.unregisterListener(this);
        }
        // Clearing the smoothed pitch makes the next session's average start again from zero. The
        // false update is posted only if the state was tilted, so the end of a tilt is reported
        // once.
        TiltState tilt = tiltState;
        boolean wasTilted = tilt.tilted;
        tilt.tilted = false;
        tilt.tiltStartMs = 0L;
        tilt.smoothedPitch = 0.0F;
        if (wasTilted) {
            MainActivity host = activity;
            host.handler.post(new ActivityUpdater(host, false, 1));
        }
    }

    public final void refreshRegistration() {
        SensorManager manager = sensorManager;
        if (manager == null) {
            return;
        }
        // When tilt-hide is off, the accelerometer is unregistered.
        Sensor accel;
        // With tiltEnabled on but no accelerometer, nothing is registered here and proximity is
        // still handled below.
        if (tiltEnabled && !accelRegistered && (accel = accelerometer) != null) {
            // Events are batched up to 250 ms.
            manager.registerListener(this, accel, SensorManager.SENSOR_DELAY_NORMAL, 250000);
            accelRegistered = true;
        } else if (!tiltEnabled && accelRegistered) {
            Sensor registered = accelerometer;
            if (registered != null) {
                manager.unregisterListener(this, registered);
                accelRegistered = false;
            }
        }
        // Proximity registration ignores tiltEnabled and lasts until stop.
        if (!proximityRegistered) {
            Sensor proximity = proximitySensor;
            if (proximity != null) {
                manager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
                proximityRegistered = true;
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        int type = event.sensor.getType();
        if (type != Sensor.TYPE_ACCELEROMETER) {
            if (type == Sensor.TYPE_PROXIMITY) {
                float distance = event.values[0];
                // The near threshold is 60% of the sensor's maximum range, but at least 0.5; a 5.0
                // range gives 3.0, and a 0.5 range gives 0.3, raised to 0.5.
                float scaled = event.sensor.getMaximumRange() * 0.6F;
                float threshold = scaled < 0.5F ? 0.5F : scaled;
                MainActivity host = activity;
                if (distance < threshold) {
                    // A near reading clears the far timer, and true is posted only on the
                    // far-to-near edge.
                    nearSinceMs = 0L;
                    if (!isNear) {
                        isNear = true;
                        host.handler.post(new ActivityUpdater(host, true, 0));
                    }
                } else if (isNear) {
                    // Require 1.2 s of continuous "far" before flipping off.
                    if (nearSinceMs == 0L) {
                        nearSinceMs = now;
                    }
                    // The check runs only when a reading arrives: if far first appears at t=1000
                    // ms, the flip happens on the first far reading at or after 2200 ms.
                    if (now - nearSinceMs >= 1200L) {
                        isNear = false;
                        host.handler.post(new ActivityUpdater(host, false, 0));
                    }
                }
            }
        } else {
            float[] values = event.values;
            if (!tiltEnabled) {
                // Make sure nothing stays hidden while the feature is off.
                TiltState tilt = tiltState;
                boolean wasTilted = tilt.tilted;
                tilt.tilted = false;
                tilt.tiltStartMs = 0L;
                tilt.smoothedPitch = 0.0F;
                if (wasTilted) {
                    MainActivity host = activity;
                    host.handler.post(new ActivityUpdater(host, false, 1));
                }
            } else {
                TiltState tilt = tiltState;
                float x = values[0];
                float y = values[1];
                float z = values[2];
                // Magnitude in the x-y plane, floored at 0.01 so the second atan2 argument stays
                // positive.
                float horizontal = (float) Math.sqrt(y * y + x * x);
                // Raw pitch is atan2(-z, horizontal) in degrees, blended as a moving average of
                // 22% new and 78% old; with an old value of -40 and a new one of -60, the result
                // is -44.4.
                float pitch = (float) Math.toDegrees(Math.atan2(-z, horizontal < 0.01F ? 0.01F : horizontal)) * 0.22F
                        + tilt.smoothedPitch * 0.78F;
                tilt.smoothedPitch = pitch;
                // The y axis must exceed triggerY (2.5) both to enter and to stay tilted.
                boolean raised = y > tilt.triggerY;
                // Null while no confirmed transition is ready, otherwise the new tilted state.
                Boolean transition;
                if (!tilt.tilted) {
                    // Entering needs raised and low pitch to persist for holdMs (450 ms) from the
                    // first qualifying reading; any reading that fails resets the start time.
                    if (raised && pitch < tilt.enterPitch) {
                        if (tilt.tiltStartMs == 0L) {
                            tilt.tiltStartMs = now;
                        }
                        if (now - tilt.tiltStartMs >= tilt.holdMs) {
                            tilt.tilted = true;
                            transition = Boolean.TRUE;
                        } else {
                            transition = null;
                        }
                    } else {
                        tilt.tiltStartMs = 0L;
                        transition = null;
                    }
                } else if (!raised || pitch > tilt.exitPitch) {
                    tilt.tilted = false;
                    tilt.tiltStartMs = 0L;
                    transition = Boolean.FALSE;
                } else {
                    transition = null;
                }
                // Updates are posted only on confirmed transitions, not on every reading.
                if (transition != null) {
                    boolean tilted = transition;
                    MainActivity host = activity;
                    host.handler.post(new ActivityUpdater(host, tilted, 1));
                }
            }
        }
    }
}
