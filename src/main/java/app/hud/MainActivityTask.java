/*
 * Carries one of four deferred actions as a Runnable: showing the update badge, scheduling a BLE
 * advertising retry, dropping a GATT connection, or abandoning audio focus. The roles of target
 * and payload depend on kind. In the last branch target is the AudioManager and payload the focus
 * listener. A mismatched argument type fails with ClassCastException when run.
 */
package app.hud;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.audio.AudioFocusListener;
import app.ble.BlePeripheral;
import app.ble.BleStateTask;

import com.cymezo.pptremote.MainActivity;

public final class MainActivityTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public MainActivityTask(Object unusedLegacyParam, Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    public MainActivityTask(Object target, String payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                TextView badge = activity.updateBadge;
                String version = (String) payload;
                badge.setText("有新版 v" + version + " ↑");
                badge.setVisibility(View.VISIBLE);
                // The log line pairs the received version with a fixed version string; no
                // comparison is made here.
                String log = "v" + version + " > 4.1.39";
                Log.i("DeckHud", "update badge: " + log);
                return;
            }
            case 1: {
                BlePeripheral peripheral = (BlePeripheral) target;
                String message = (String) payload;
                // A stored stopAdvertiseTask marks a retry as pending, so further failures
                // schedule nothing while it waits. Nothing is retried once the server stops
                // running.
                if (peripheral.serverRunning && peripheral.stopAdvertiseTask == null) {
                    // The counter only grows here. For example, counter 2 becomes 3 and waits 2500
                    // ms, while counter 3 becomes 4 and waits 12000 ms.
                    int i = peripheral.counter + 1;
                    peripheral.counter = i;
                    // Retry quickly for the first attempts, then back off.
                    long delay = i <= 3 ? 2500L : 12000L;
                    peripheral.host.setStatus(false, message + "，正在重试");
                    BleStateTask callback = new BleStateTask(peripheral, 1);
                    peripheral.stopAdvertiseTask = callback;
                    peripheral.handler.postDelayed(callback, delay);
                }
                return;
            }
            case 2: {
                BlePeripheral peripheral = (BlePeripheral) target;
                BluetoothDevice device = (BluetoothDevice) payload;
                try {
                    BluetoothGattServer server = peripheral.gattServer;
                    // A null server means there is no GATT connection to cancel; any exception
                    // from cancelling is swallowed.
                    if (server != null) server.cancelConnection(device);
                } catch (Throwable ignored) {
                    // Best effort.
                }
                return;
            }
            default: {
                AudioFocusListener listener = (AudioFocusListener) payload;
                AudioManager audioManager = (AudioManager) target;
                if (audioManager != null) {
                    try {
                        audioManager.abandonAudioFocus(listener);
                    } catch (Throwable ignored) {
                        // Best effort.
                    }
                }
                return;
            }
        }
    }
}
