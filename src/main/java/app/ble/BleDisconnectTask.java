/*
 * Delayed check for one device. Under deviceLock it tests whether the device is in knownDevices
 * but not in connectedDevices. If so, and the connected flag captured at posting was false, it
 * asks the GATT server to cancel that device's connection and ignores any error.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;

/**
 * Cancels the connection of a device that is known but never became a
 * connected (subscribed) device, unless it is still connected.
 */
public final class BleDisconnectTask implements Runnable {
    public final BlePeripheral owner;
    /**
     * Captured when the task was created, not read again when it runs.
     */
    public final boolean connected;
    public final BluetoothDevice device;

    public BleDisconnectTask(BlePeripheral owner, boolean connected, GattServerCallback callback, BluetoothDevice device) {
        this.owner = owner;
        this.connected = connected;
        this.device = device;
    }

    @Override
    public final void run() {
        boolean stillKnown;
        synchronized (this.owner.deviceLock) {
            // Only the membership test is under the lock, and cancelConnection runs outside it.
            stillKnown = this.owner.knownDevices.contains(this.device) && !this.owner.connectedDevices.contains(this.device);
        }
        if (stillKnown && !this.connected) {
            try {
                BluetoothGattServer it = this.owner.gattServer;
                if (it != null) {
                    it.cancelConnection(this.device);
                }
            } catch (Throwable ignored) { /* ignored */ }
        }
    }
}
