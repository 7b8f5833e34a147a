/*
 * Static helper that passes a value to BluetoothGattServer.notifyCharacteristicChanged with
 * confirm set to false, so the client gets a notification rather than an indication, and returns
 * the platform status code.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;

public abstract class GattNotifier {
    public static int notifyCharacteristic(BluetoothGattServer server, BluetoothDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
        return server.notifyCharacteristicChanged(device, characteristic, false, value);
    }
}
