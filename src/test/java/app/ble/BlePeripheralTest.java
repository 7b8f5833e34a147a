/*
 * Runs BlePeripheral inside a real MainActivity under Robolectric and plays the PC by calling the
 * GATT server callback directly. A shadow server records each notification payload instead of
 * sending it. connect() enables the adapter, builds the activity, reports the service as added,
 * then connects and subscribes a PC, and discards the first "dev:" message. write, read and sent
 * drive requests and confirmations, and idle advances the main looper so posted and delayed tasks
 * run. The tests cover reads, page state, commands, scripts, cues, settings, the choice between
 * two PCs and the restart after a missing confirmation.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.cymezo.pptremote.MainActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;

/** Plays the PC through the platform's GATT server callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlePeripheralTest.NotifyingGattServer.class)
public class BlePeripheralTest {
    /** The platform's notification call, which Robolectric leaves unbound, answered as sent. */
    @Implements(BluetoothGattServer.class)
    public static class NotifyingGattServer extends ShadowBluetoothGattServer {
        /**
         * This list is static and shared by every test, so connect() clears it before setup and
         * again after the setup's own "dev:" message.
         */
        static final List<String> NOTIFIED = new ArrayList<>();

        @Implementation
        protected int notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
                boolean confirm, byte[] value) {
            NOTIFIED.add(new String(value, StandardCharsets.UTF_8));
            // 0 is BluetoothStatusCodes.SUCCESS, so sendMainNotification treats the message as
            // sent and stays busy until onNotificationSent arrives.
            return 0;
        }
    }

    private MainActivity activity;
    private BlePeripheral peripheral;
    private BluetoothGattServerCallback callback;
    private BluetoothDevice pc;
    /**
     * Incremented before each request so that every request carries its own id.
     */
    private int requestId;

    @Before
    public void connect() {
        NotifyingGattServer.NOTIFIED.clear();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE");
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Without an enabled adapter, start() returns before opening the server, and the
        // serverRunning assertion below would fail.
        shadowOf(adapter).setEnabled(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        peripheral = activity.bridge;
        assertTrue(peripheral.serverRunning);
        callback = shadowOf(peripheral.gattServer).getGattServerCallback();
        // The shadow server never reports that the service was added, so the test reports it with
        // status 0; advertising waits for that report, which the assertion on the advertising data
        // then confirms.
        callback.onServiceAdded(0, peripheral.gattServer.getService(BlePeripheral.SERVICE_UUID));
        idle(10);
        assertNotNull(shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData());
        pc = adapter.getRemoteDevice("00:11:22:33:44:55");
        callback.onConnectionStateChange(pc, 0, BluetoothProfile.STATE_CONNECTED);
        // The value {1, 0} on the CCCD is the standard enable-notifications value, and this
        // subscription makes pc the current device.
        callback.onDescriptorWriteRequest(pc, ++requestId,
                peripheral.notifyCharacteristic.getDescriptor(BlePeripheral.CCCD_UUID), false, true, 0, new byte[]{1, 0});
        idle(10);
        assertTrue(sent().get(0).startsWith("dev:"));
        NotifyingGattServer.NOTIFIED.clear();
    }

    private void idle(long millis) {
        // The main looper's clock only moves when told to, so delayed posts such as redraws and
        // the notify watchdog run only inside this window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private BluetoothGattCharacteristic characteristic(String shortId) {
        return peripheral.gattServer.getService(BlePeripheral.SERVICE_UUID)
                .getCharacteristic(UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb"));
    }

    private void write(String shortId, String value) {
        callback.onCharacteristicWriteRequest(pc, ++requestId, characteristic(shortId), false, true, 0,
                value.getBytes(StandardCharsets.UTF_8));
    }

    private byte[] read(String shortId, int offset) {
        callback.onCharacteristicReadRequest(pc, ++requestId, offset, characteristic(shortId));
        // The shadow keeps every response, so the last one is the answer to this read.
        List<byte[]> responses = shadowOf(peripheral.gattServer).getResponses();
        return responses.get(responses.size() - 1);
    }

    /** Confirms each pending notification, as the platform does once it is sent. */
    private List<String> sent() {
        // Only one notification is in flight at a time. Each confirmation frees the queue, and
        // idling lets the posted BleStateTask send the next message, so ten rounds release up to
        // ten queued messages.
        for (int i = 0; i < 10; i++) {
            callback.onNotificationSent(pc, 0);
            idle(10);
        }
        return NotifyingGattServer.NOTIFIED;
    }

    @Test
    public void subscribedPcIsConnected() {
        assertTrue(peripheral.isConnected());
        assertEquals("已连接电脑", activity.statusPill.getText().toString());
    }

    @Test
    public void pcReadsIdentityFlagAndConfigByOffsets() {
        assertEquals(peripheral.deviceId + "|" + peripheral.deviceSerial, new String(read("a005", 0), StandardCharsets.UTF_8));
        assertArrayEquals(new byte[]{1}, read("a008", 0));
        byte[] config = peripheral.configJson.getBytes(StandardCharsets.UTF_8);
        // The assertion makes sure the config spans several 22-byte reads. A 60-byte config would
        // be read at offsets 0, 22 and 44, keeping at most 22 bytes of each answer.
        assertTrue(config.length > 22);
        StringBuilder whole = new StringBuilder();
        for (int offset = 0; offset < config.length; offset += 22) {
            byte[] part = read("a009", offset);
            whole.append(new String(part, 0, Math.min(22, part.length), StandardCharsets.UTF_8));
        }
        assertEquals(peripheral.configJson, whole.toString());
        // Reading at exactly the value's length must return an empty answer, which tells the PC it
        // has the whole value.
        assertEquals(0, read("a009", config.length).length);
    }

    @Test
    public void pageStateFromThePcIsShown() {
        // A page of 3 out of a total of 10 gives a progress of 3 / 10 = 0.3; the trailing "\r\n"
        // must be tolerated. The redraw is posted, so the test idles before checking.
        write("a003", "3\n10\r\n");
        idle(200);
        assertEquals(3, activity.presentation.page);
        assertEquals(10, activity.presentation.total);
        assertEquals(0.3F, activity.progressStrip.progress, 0.001F);
        // "P" alone marks the presentation as paused from the PC.
        write("a003", "P");
        idle(200);
        assertTrue(activity.presentation.isPaused);
        assertEquals("演示已从电脑暂停", activity.scriptView.getText().toString());
    }

    @Test
    public void presenterCommandTurnsThePageAndIsAcknowledged() {
        write("a003", "3\n10");
        idle(200);
        // R carries an action and an id; the action is forwarded as "next" and the id comes back
        // as "ack:presenter:7".
        write("a006", "R\na=next\nid=7\n");
        idle(10);
        List<String> sent = sent();
        assertTrue(sent.toString(), sent.contains("next"));
        assertTrue(sent.toString(), sent.contains("ack:presenter:7"));
    }

    @Test
    public void pageTurnedOnTheGlassesNotifiesThePc() {
        write("a003", "3\n10");
        idle(200);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // A page turn on the glasses must produce exactly one message.
        assertEquals(List.of("next"), sent());
    }

    @Test
    public void scriptFromThePcIsShownAndAcknowledged() {
        write("a003", "3\n10");
        idle(200);
        // Two chunks for page 3 are joined in order into the stored text. On screen, the ** markup
        // is dropped and [go] appears as ⟦go⟧.
        write("a002", "#S3,0,0\nFirst **part** ");
        write("a002", "#S3,1,1\nand [go] on");
        idle(300);
        assertEquals("First **part** and [go] on", activity.pageTexts.get(3));
        String shown = activity.scriptView.getText().toString();
        assertTrue(shown, shown.contains(" part ") && shown.contains("⟦go⟧") && !shown.contains("*"));
        assertTrue(sent().contains("ack:script:3"));
    }

    @Test
    public void cueFromThePcIsShownAndAcknowledgedOnceSeen() {
        write("a006", "D\n0a1b2c3d\nLook at the chart");
        idle(10);
        assertEquals(View.VISIBLE, activity.directorBanner.getVisibility());
        assertEquals("Look at the chart", activity.directorBanner.getText().toString());
        // The cue is acknowledged only after the banner is drawn, so the test draws it on a bare
        // Canvas.
        activity.directorBanner.draw(new android.graphics.Canvas());
        idle(10);
        assertTrue(sent().contains("ack:cue:0a1b2c3d"));
    }

    @Test
    public void settingsFromThePcAreClampedAndApplied() {
        // b=5 is raised to 10, f=200 is lowered to 140, TOP becomes lowercase, tilt=0 turns
        // auto-hide off, and the unknown "noise" line is ignored.
        write("a006", "b=5\nf=200\ng=TOP\ntilt=0\nnoise\n");
        idle(10);
        assertEquals(10, activity.settings.brightnessPercent);
        assertEquals(140, activity.settings.fontScalePercent);
        assertEquals("top", activity.settings.gazeOffset);
        assertFalse(activity.settings.tiltAutoHide);
    }

    @Test
    public void anotherPcIsRefusedWhileTheCurrentOneIsActive() {
        // Reading the identity marks the first PC as active, so the second PC's subscription and
        // page write are refused: the page stays 0 and the current device is unchanged.
        read("a005", 0);
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11");
        callback.onDescriptorWriteRequest(other, ++requestId,
                peripheral.notifyCharacteristic.getDescriptor(BlePeripheral.CCCD_UUID), false, true, 0, new byte[]{1, 0});
        callback.onCharacteristicWriteRequest(other, ++requestId, characteristic("a003"), false, true, 0,
                "4\n10".getBytes(StandardCharsets.UTF_8));
        idle(200);
        assertEquals(0, activity.presentation.page);
        assertEquals(pc, peripheral.device);
    }

    @Test
    public void commandCClaimsTheSessionAndDropsTheOtherPcs() {
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11");
        callback.onDescriptorWriteRequest(other, ++requestId,
                peripheral.notifyCharacteristic.getDescriptor(BlePeripheral.CCCD_UUID), false, true, 0, new byte[]{1, 0});
        long before = peripheral.sequence.current;
        // A C command lets another PC claim the session. The number before '-' (1712) becomes
        // sessionStart, the sequence moves on and the old PC's connection is cancelled.
        callback.onCharacteristicWriteRequest(other, ++requestId, characteristic("a006"), false, true, 0,
                "C\nid=1712-ab".getBytes(StandardCharsets.UTF_8));
        idle(200);
        assertEquals(other, peripheral.device);
        assertTrue(peripheral.sequence.current > before);
        assertTrue(shadowOf(peripheral.gattServer).isConnectionCancelled(pc));
        // The old PC's C with the lower number 1711 is refused, and this is checked at once,
        // without idling.
        callback.onCharacteristicWriteRequest(pc, ++requestId, characteristic("a006"), false, true, 0,
                "C\nid=1711-cd".getBytes(StandardCharsets.UTF_8));
        assertEquals(other, peripheral.device);
    }

    @Test
    public void unconfirmedNotificationRestartsTheServer() {
        // The key press queues "next", and no onNotificationSent follows.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle(10);
        BluetoothGattServer first = peripheral.gattServer;
        // Idling past NOTIFY_TIMEOUT_MS fires the watchdog, which closes the first server and
        // drops the connection while a new server comes up.
        idle(BlePeripheral.NOTIFY_TIMEOUT_MS);
        assertTrue(shadowOf(first).isClosed());
        assertFalse(peripheral.isConnected());
        assertTrue(peripheral.serverRunning);
    }
}
