/*
 * Carries one decoded BLE message to the activity and is dropped when owner.sequence does not
 * match the captured sequence. Mode 0 applies DisplaySettings and answers with device info when no
 * director is active and BLE is connected. Mode 1 applies a new PageState: it starts or stops
 * presentation timing and resets per-page state on a page change. Other modes show a director
 * message with no acknowledgment. In mode 1, activity.ignoreInput stops a second ActivityTask mode
 * 5 from being posted while one is already set up.
 */
package app.ble;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import app.hud.ActivityTask;
import app.input.DisplaySettings;
import app.input.PageState;

import com.cymezo.pptremote.MainActivity;

/** Presenter-mode BLE command Runnables: settings, page state, director message. */
public final class PresenterCommandTask implements Runnable {
    public final int mode;
    public final BlePeripheral owner;
    public final Long sequence;
    /**
     * DisplaySettings in mode 0, PageState in mode 1 and a String otherwise. The casts in run()
     * depend on this pairing.
     */
    public final Object data;

    public PresenterCommandTask(BlePeripheral owner, Long sequence, Object data, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.sequence = sequence;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (!this.owner.sequence.matches(this.sequence) || this.owner.host.destroyed) {
                    break;
                }
                {
                    var settings = (DisplaySettings) this.data;
                    MainActivity activity = this.owner.host;
                    activity.saveSettings(settings, false);
                    if (!activity.deviceInfoSent) {
                        BlePeripheral blePeripheral = activity.bridge;
                        if (blePeripheral == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("ble");
                            throw null;
                        }
                        if (blePeripheral.isConnected()) {
                            activity.sendDeviceInfo();
                            break;
                        }
                    }
                }
                break;
            case 1:
                if (!this.owner.sequence.matches(this.sequence)) {
                    break;
                }
                {
                    MainActivity activity = this.owner.host;
                    // wakeScreen runs before the destroyed check and before the equality test, so
                    // even a repeated page state wakes the screen.
                    activity.wakeScreen();
                    if (activity.destroyed) {
                        break;
                    }
                    var ps = (PageState) this.data;
                    // An identical state is dropped before any timing or redraw changes.
                    if (ps.equals(activity.presentation)) {
                        break;
                    }
                    // A page of 0 or below never counts as a change. For example, going from page
                    // 3 to 0 keeps the current page timer.
                    boolean pageChanged = ps.page != activity.presentation.page && ps.page > 0;
                    activity.presentation = ps;
                    // Timing starts on the first running state. It is cleared when the
                    // presentation stops without having ended, so an ended presentation keeps its
                    // timers.
                    if (ps.running && activity.presentStartedAt == 0L) {
                        activity.presentStartedAt = SystemClock.elapsedRealtime();
                        activity.pageStartedAt = SystemClock.elapsedRealtime();
                    } else if (!ps.running && activity.presentStartedAt != 0L && !ps.isEnded) {
                        activity.presentStartedAt = 0L;
                        activity.pageStartedAt = 0L;
                    }
                    Handler handler = activity.handler;
                    long settleMs = 120;
                    if (pageChanged) {
                        activity.pageStartedAt = SystemClock.elapsedRealtime();
                        // Resetting pendingKeyId to −1 lets PageTimerTask flash again if this new
                        // page runs over time.
                        activity.pendingKeyId = -1;
                        activity.blockIndex = 0;
                        activity.getCueEngine();
                        if (!activity.isEcoActive()) {
                            View pulseBar = activity.flashOverlay;
                            if (pulseBar == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("flashOverlay");
                                throw null;
                            }
                            pulseBar.animate().cancel();
                            pulseBar.setAlpha(1.0F);
                            pulseBar.setVisibility(View.VISIBLE);
                            // The pulse bar is shown at full alpha, and ActivityTask mode 4 is
                            // posted 120 ms later. None of this happens in eco mode.
                            handler.postDelayed(new ActivityTask(activity, 4), 120L);
                        }
                    }
                    // Redraw almost immediately on a page change, otherwise after a short settle delay.
                    long settleDelay = pageChanged ? 1L : settleMs;
                    // While ignoreInput is set, further messages do not post another ActivityTask
                    // mode 5.
                    if (!activity.ignoreInput) {
                        activity.ignoreInput = true;
                        handler.postDelayed(new ActivityTask(activity, 5), settleDelay);
                    }
                }
                break;
            default:
                if (this.owner.sequence.matches(this.sequence)) {
                    this.owner.host.showDirectorMessage((String) this.data, null);
                    break;
                }
                break;
        }
    }
}
