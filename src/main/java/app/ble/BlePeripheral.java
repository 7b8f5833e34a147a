/*
 * The glasses' BLE peripheral towards the presenter's PC: a GATT server with one service, served
 * by GattServerCallback, LE advertising reported through BleAdvertiseCallback, and a queue of
 * outgoing messages sent one notification at a time to the current device, each watched by a
 * BleTimeoutTask. Device state is guarded by deviceLock and the queue by queueLock; work for the
 * activity is posted on handler, which runs on the main thread.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.provider.Settings;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import app.hud.MainActivityTask;
import app.input.Frame;
import app.input.Generation;
import app.input.PageCache;
import com.cymezo.pptremote.MainActivity;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class BlePeripheral {
    public static final UUID SERVICE_UUID = UUID.fromString("0000a000-0000-1000-8000-00805f9b34fb");
    /** The characteristic that carries every outgoing message as a notification. */
    public static final UUID NOTIFY_UUID = UUID.fromString("0000a001-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Written by the PC: a002 acks, a003 page state, a006 commands. */
    public static final String[] WRITE_UUIDS = {"0000a002-0000-1000-8000-00805f9b34fb",
            "0000a003-0000-1000-8000-00805f9b34fb", "0000a006-0000-1000-8000-00805f9b34fb"};
    /** Read by the PC: a005 identity, a008 flag, a009 config JSON. */
    public static final String[] READ_UUIDS = {"0000a005-0000-1000-8000-00805f9b34fb",
            "0000a008-0000-1000-8000-00805f9b34fb", "0000a009-0000-1000-8000-00805f9b34fb"};
    /** A notification not confirmed by onNotificationSent within this time restarts the server. */
    public static final long NOTIFY_TIMEOUT_MS = 5000L;

    /** The queued messages, oldest first. */
    public static final class MessageQueue {
        public final ArrayDeque<Frame> items = new ArrayDeque<>();
    }

    public final Context context;
    public final MainActivity host;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Object deviceLock = new Object();
    public final Object queueLock = new Object();
    public final MessageQueue messageQueue = new MessageQueue();
    /** Subscribed devices, in subscription order. */
    public final LinkedHashSet<BluetoothDevice> connectedDevices = new LinkedHashSet<>();
    /** Every device that has talked to the server. */
    public final HashSet<BluetoothDevice> knownDevices = new HashSet<>();
    /** Last activity time (wall clock) of each device that became current. */
    public final HashMap<BluetoothDevice, Long> deviceStates = new HashMap<>();
    /** Changes whenever the current device or its session changes; tasks carry the value they saw. */
    public final Generation sequence = new Generation();
    /** Reassembles page scripts; reset with each session. */
    public final PageCache scriptTracker = new PageCache();
    public final BleAdvertiseCallback advertiseCallback = new BleAdvertiseCallback(this);
    public final String deviceId;
    public final String deviceSerial;
    public final String configJson;
    /** The current settings key, sent to the PC when settings change on the glasses. */
    public String productCode;
    /** The current device: the subscribed PC whose commands are obeyed and who gets notifications. */
    public BluetoothDevice device;
    public boolean connected;
    /** The full id of the last accepted C command; sessionStart holds the number before its '-'. */
    public String currentMessage;
    public long sessionStart;
    public BluetoothDevice notifyingDevice;
    public boolean notifyBusy;
    public long notifySeq;
    public BleTimeoutTask notifyTimeoutTask;
    public ScriptAckTask scriptAckTask;
    public BluetoothGattServer gattServer;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothLeAdvertiser advertiser;
    public boolean serverRunning;
    public boolean advertising;
    /** Advertising failures in a row; the retry delay grows with it. */
    public int counter;
    /** The pending restart after a failure (BleStateTask mode 1). */
    public BleStateTask stopAdvertiseTask;

    public BlePeripheral(Context context, MainActivity host) {
        this.context = context;
        this.host = host;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceSerial = StringsKt.takeLast(androidId == null ? "" : androidId, 6).toUpperCase(Locale.ROOT);
        deviceId = host.profile.label;
        configJson = "{\"app\":\"4.1.39\",\"device\":\"" + deviceId + "\",\"width\":" + host.profile.widthPx
                + ",\"height\":" + host.profile.heightPx + ",\"sn\":\"" + deviceSerial + "\"}";
    }

    public final boolean isConnected() {
        return connected;
    }

    /** Starts the server when it is not running, else advertises again if nobody is connected. */
    public final void startAdvertising() {
        if (serverRunning) {
            advertise(false);
        } else {
            start();
        }
    }

    /**
     * Opens the GATT server and adds the service; advertising starts once the service is added.
     * Without an enabled adapter nothing starts: Bluetooth turning on starts it again.
     */
    public final void start() {
        if (serverRunning) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        serverRunning = true;
        BluetoothGattServer server = manager.openGattServer(context, new GattServerCallback(this));
        if (server == null) {
            reportError("GATT 服务打开失败");
            return;
        }
        advertiser = adapter.getBluetoothLeAdvertiser();
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        for (String uuid : WRITE_UUIDS) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        for (String uuid : READ_UUIDS) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        }
        notifyCharacteristic = notify;
        gattServer = server;
        server.addService(service);
    }

    /** Stops advertising, closes the server and forgets every device and queued message. */
    public final void stop() {
        serverRunning = false;
        stopAdvertising();
        BluetoothGattServer server = gattServer;
        gattServer = null;
        if (server != null) {
            server.close();
        }
        synchronized (queueLock) {
            cancelTimeout();
            messageQueue.items.clear();
            notifyBusy = false;
            notifyingDevice = null;
        }
        synchronized (deviceLock) {
            connectedDevices.clear();
            knownDevices.clear();
            deviceStates.clear();
            setDevice(null, false);
        }
    }

    public final void close() {
        stop();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Advertises the service while the server runs and nobody is connected. With restart, an
     * advertisement already running is stopped and started again.
     */
    public final void advertise(boolean restart) {
        BluetoothLeAdvertiser le = advertiser;
        if (!serverRunning || le == null || connected) {
            return;
        }
        if (advertising) {
            if (!restart) {
                return;
            }
            stopAdvertising();
        }
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(true)
                .setTimeout(0)
                .build();
        AdvertiseData data = new AdvertiseData.Builder().addServiceUuid(new ParcelUuid(SERVICE_UUID)).build();
        advertising = true;
        le.startAdvertising(settings, data, advertiseCallback);
    }

    public final void stopAdvertising() {
        BluetoothLeAdvertiser le = advertiser;
        if (le != null && advertising) {
            try {
                le.stopAdvertising(advertiseCallback);
            } catch (RuntimeException ignored) {
                // The adapter may already be off, which ends the advertisement anyway.
            }
        }
        advertising = false;
    }

    /**
     * Makes newDevice the current device (null for none). A change of device, or a new session,
     * moves sequence on, so tasks accepted before are dropped, and resets the script cache.
     * Callers hold deviceLock.
     */
    public final void setDevice(BluetoothDevice newDevice, boolean newSession) {
        if (newSession || !Objects.equals(device, newDevice)) {
            sequence.current++;
            scriptTracker.reset();
        }
        device = newDevice;
        connected = newDevice != null;
    }

    /**
     * Queues a message for the current device, tagged with ackId, the sequence it answers, or
     * with the present sequence; false when no device is connected.
     */
    public final boolean enqueueMessage(String message, Long ackId) {
        if (!connected) {
            return false;
        }
        synchronized (queueLock) {
            messageQueue.items.add(new Frame(message, ackId != null ? ackId : sequence.current));
        }
        handler.post(new BleStateTask(this, 0));
        return true;
    }

    /**
     * Sends the oldest queued message of the present sequence when no notification is pending;
     * messages of an older sequence are dropped. onNotificationSent frees the way for the next.
     */
    public final void sendMainNotification() {
        BluetoothGattServer server = gattServer;
        BluetoothDevice target;
        synchronized (deviceLock) {
            target = device;
        }
        if (server == null || target == null) {
            return;
        }
        Frame frame;
        synchronized (queueLock) {
            if (notifyBusy) {
                return;
            }
            do {
                frame = messageQueue.items.poll();
            } while (frame != null && !sequence.matches(frame.session));
            if (frame == null) {
                return;
            }
            notifyBusy = true;
            notifyingDevice = target;
            notifyTimeoutTask = new BleTimeoutTask(this, target, ++notifySeq);
            handler.postDelayed(notifyTimeoutTask, NOTIFY_TIMEOUT_MS);
        }
        int status = GattNotifier.notifyCharacteristic(server, target, notifyCharacteristic,
                frame.action.getBytes(Charsets.UTF_8));
        if (status != BluetoothStatusCodes.SUCCESS) {
            // Not sent: the message is dropped and the next one may go.
            synchronized (queueLock) {
                if (notifyBusy && Objects.equals(notifyingDevice, target)) {
                    cancelTimeout();
                    notifyBusy = false;
                    notifyingDevice = null;
                }
            }
            handler.post(new BleStateTask(this, 0));
        }
    }

    /** Removes the pending notification watchdog. */
    public final void cancelTimeout() {
        BleTimeoutTask task = notifyTimeoutTask;
        if (task != null) {
            handler.removeCallbacks(task);
        }
        notifyTimeoutTask = null;
    }

    /** Shows the error and schedules a restart of the server (MainActivityTask kind 1). */
    public final void reportError(String message) {
        handler.post(new MainActivityTask(this, message, 1));
    }
}
