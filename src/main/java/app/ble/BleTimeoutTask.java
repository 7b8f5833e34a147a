/*
 * Watchdog posted for one pending notification. When it fires, it checks under queueLock that a
 * notification is still busy for the same device and that notifySeq still equals the value
 * captured at posting. Only then does it drop the message queue and clear the busy state. Outside
 * the lock it reports a status, cancels the device connection and restarts the server.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;

/**
 * Fires when a notification is still pending for the same device and sequence;
 * drops the queued messages and restarts the GATT server.
 */
public final class BleTimeoutTask implements Runnable {
    public final BlePeripheral owner;
    public final BluetoothDevice device;
    /**
     * Compared with owner.notifySeq. Once that value changes, this watchdog no longer matches and
     * does nothing.
     */
    public final long connectedAt;

    public BleTimeoutTask(BlePeripheral owner, BluetoothDevice device, long connectedAt) {
        this.owner = owner;
        this.device = device;
        this.connectedAt = connectedAt;
    }

    @Override
    public final void run() {
        boolean shouldRestart;
        synchronized (this.owner.queueLock) {
            shouldRestart = this.owner.notifyBusy && kotlin.jvm.internal.Intrinsics.areEqual(this.owner.notifyingDevice, this.device) && this.owner.notifySeq == this.connectedAt;
            if (shouldRestart) {
                this.owner.notifyTimeoutTask = null;
                this.owner.messageQueue.items.clear();
                this.owner.notifyBusy = false;
                this.owner.notifyingDevice = null;
            }
        }
        // Restart work runs after the lock is released. It is skipped if the server has stopped in
        // the meantime, although the queue was already cleared above.
        if (shouldRestart && this.owner.serverRunning) {
            this.owner.host.setStatus(false, "蓝牙响应超时，正在恢复连接");
            try {
                BluetoothGattServer it = this.owner.gattServer;
                if (it != null) {
                    it.cancelConnection(this.device);
                }
            } catch (Throwable ignored) { /* ignored */ }
            this.owner.stop();
            this.owner.start();
        }
    }
}
