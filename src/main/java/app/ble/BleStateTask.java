/*
 * Deferred BLE action posted on the peripheral's handler, with one action per mode. The actions
 * are: send the main notification, restart the whole GATT server, cycle advertising, or report the
 * advertising, connecting or disconnected status to the host activity. Every branch reads the
 * peripheral's live state when it runs, not when it was posted.
 */
package app.ble;

/** Scheduled BLE state actions, selected by mode. */
public final class BleStateTask implements Runnable {
    /**
     * Modes 0 and 4 share a branch. Values above 5, and negative values, fall through to the
     * disconnected status.
     */
    public final int mode;
    public final BlePeripheral bleController;

    public BleStateTask(BlePeripheral bleController, int mode) {
        this.mode = mode;
        this.bleController = bleController;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
            case 4:
                this.bleController.sendMainNotification();
                break;
            case 1:
                {
                    BlePeripheral controller = this.bleController;
                    // The field is cleared first so the peripheral no longer refers to this task
                    // once it has run. The restart happens only if the server is still running.
                    controller.stopAdvertiseTask = null;
                    if (controller.serverRunning) {
                        controller.stop();
                        controller.start();
                    }
                    break;
                }
            case 2:
                {
                    BlePeripheral controller = this.bleController;
                    // Restart advertising while nobody is connected.
                    if (controller.serverRunning && controller.advertising && !controller.connected) {
                        controller.stopAdvertising();
                        controller.advertise(false);
                    }
                    break;
                }
            case 3:
                {
                    BlePeripheral controller = this.bleController;
                    // The status text includes the peripheral's serial number, and the flag passed
                    // is the current connection state.
                    controller.host.setStatus(controller.connected, "BLE 广播中 (SN " + controller.deviceSerial + ")");
                    break;
                }
            case 5:
                {
                    BlePeripheral controller = this.bleController;
                    controller.host.setStatus(controller.connected, "BLE 连接中，等待电脑订阅");
                    break;
                }
            default:
                this.bleController.host.setStatus(false, "BLE 已断开，重新广播中");
                break;
        }
    }
}
