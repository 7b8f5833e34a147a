/*
 * Advertising result callback for the peripheral. On success it marks the peripheral as
 * advertising, resets its counter, cancels any pending stopAdvertiseTask and posts the
 * advertising-status task (mode 3). On failure it clears the flag and reports the error code.
 */
package app.ble;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

/** Tracks the advertising state of the BLE peripheral. */
public final class BleAdvertiseCallback extends AdvertiseCallback {
    public final BlePeripheral owner;

    public BleAdvertiseCallback(BlePeripheral owner) {
        this.owner = owner;
    }

    @Override
    public final void onStartSuccess(AdvertiseSettings settingsInEffect) {
        this.owner.advertising = true;
        this.owner.counter = 0;
        BleStateTask pending = this.owner.stopAdvertiseTask;
        if (pending != null) {
            // The pending task is removed from the handler and its field is nulled, so
            // BleStateTask mode 1 cannot run from this reference.
            this.owner.handler.removeCallbacks(pending);
        }
        this.owner.stopAdvertiseTask = null;
        this.owner.handler.post(new BleStateTask(this.owner, 3));
    }

    @Override
    public final void onStartFailure(int errorCode) {
        this.owner.advertising = false;
        this.owner.reportError("蓝牙广播失败(" + errorCode + ")");
    }
}
