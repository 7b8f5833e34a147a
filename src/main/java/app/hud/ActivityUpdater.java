/*
 * Applies one boolean, as a posted Runnable, to a MainActivity or a BLE peripheral, with kind
 * picking which state changes. Both activity branches do nothing once the activity is marked
 * destroyed, and both end by recomputing the sleep mask.
 */
package app.hud;

import app.ble.BlePeripheral;
import app.input.MenuController;

import com.cymezo.pptremote.MainActivity;

public final class ActivityUpdater implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public ActivityUpdater(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                if (!activity.destroyed) {
                    // Blackout is the inverse of flag: false turns blackout on, and only then is
                    // an open settings menu closed and its overlay redrawn.
                    activity.blackout = !flag;
                    if (!flag) {
                        MenuController settings = activity.settingsState;
                        if (settings.isOpen()) {
                            settings.close();
                            activity.refreshSettingsOverlay();
                        }
                    }
                    activity.updateSleepMask();
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                if (!activity.destroyed) {
                    activity.dimmed = flag;
                    activity.updateSleepMask();
                }
                return;
            }
            default: {
                ((BlePeripheral) target).host.setStatus(flag, flag ? "已连接电脑" : "等待电脑订阅");
                return;
            }
        }
    }
}
