/*
 * Runs the GATT server side of the peripheral held in manager. Service creation starts
 * advertising, CCCD writes build the set of subscribed devices, and disconnects prune that set and
 * hand the current-device role to the next subscriber. Reads serve an identity string, a fixed
 * byte or the config JSON, sliced by offset for long reads. Writes first pass an arbitration step
 * that decides whether the writer may act, then get their response. Only then is the payload
 * parsed per characteristic into tasks, posted to manager.handler together with the sequence value
 * captured under deviceLock.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import app.hud.ActivityUpdater;
import app.hud.MainActivityTask;
import app.input.Completed;
import app.input.DisplaySettings;
import app.input.HexPatterns;
import app.input.PageState;
import app.input.SourceIterable;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * 底座的 GATT server 回调:connection / descriptor / read / write / 通知确认 / MTU / service 添加等事件的分发。
 * 对共享配对状态的读改写放在 {@code deviceLock}(或 {@code queueLock})里;sendResponse 等蓝牙调用在锁外执行,
 * 状态回调经 {@code handler} 派发。
 */
public final class GattServerCallback extends BluetoothGattServerCallback {

    /**
     * Holds every piece of shared state this callback reads and changes; the callback keeps no
     * state of its own.
     */
    public final BlePeripheral manager;

    public GattServerCallback(BlePeripheral manager) {
        this.manager = manager;
    }

    /**
     * On success advertising starts; any other status is reported as an error string carrying the
     * numeric status, and advertising is not started.
     */
    @Override
    public final void onServiceAdded(int status, BluetoothGattService service) {
        BlePeripheral m = manager;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            m.advertise(true);
        } else {
            m.reportError("GATT 服务创建失败(" + status + ")");
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        // Only CONNECTED and DISCONNECTED are acted on; other states such as CONNECTING return
        // with no effect.
        if (newState != BluetoothProfile.STATE_DISCONNECTED) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 读取绑定状态失败时按未绑定处理
                boolean paired = false;
                try {
                    paired = device.getBondState() == BluetoothDevice.BOND_BONDED;
                } catch (Throwable ignore) {
                }
                boolean isBonded = paired;
                // The state task is posted only for an unbonded device arriving while manager
                // reports no connection; bonded devices skip it.
                if (!manager.connected && !isBonded) {
                    manager.handler.post(new BleStateTask(manager, 5));
                }
                // Every connect, bonded or not, schedules a BleDisconnectTask 8000 ms later with
                // the bond result, so the follow-up runs on the handler thread rather than inside
                // this callback.
                manager.handler.postDelayed(
                        new BleDisconnectTask(manager, isBonded, this, device), 8000);
            }
            return;
        }
        // The notification queue is cleared first so notifyBusy is not left set while waiting for
        // an onNotificationSent from the device that just left.
        BlePeripheral m = manager;
        // 断开的设备若仍在等待 onNotificationSent,清掉通知队列与发送状态
        synchronized (m.queueLock) {
            if (m.notifyBusy && Objects.equals(m.notifyingDevice, device)) {
                m.cancelTimeout();
                m.messageQueue.items.clear();
                m.notifyBusy = false;
                m.notifyingDevice = null;
            }
        }
        // The device is dropped from all three collections; connected is sampled inside the same
        // lock so the advertising decision below reflects this removal.
        boolean connected;
        synchronized (m.deviceLock) {
            m.connectedDevices.remove(device);
            m.knownDevices.remove(device);
            m.deviceStates.remove(device);
            if (Objects.equals(m.device, device)) {
                // 换上仍订阅中的下一台(若有)
                m.setDevice(CollectionsKt.firstOrNull(m.connectedDevices), false);
            }
            connected = m.connected;
        }
        // With no connection left, advertising restarts and a state task is posted.
        if (!connected) {
            m.advertise(true);
            m.handler.post(new BleStateTask(m, 6));
        }
    }

    @Override
    public final void onMtuChanged(BluetoothDevice device, int mtu) {
    }

    /**
     * Only the device marked as notifying can clear notifyBusy, so confirmations from any other
     * device, or arriving when nothing is pending, are ignored. The timeout is cancelled before
     * the flags are cleared, and the state task is posted outside the lock.
     */
    @Override
    public final void onNotificationSent(BluetoothDevice device, int status) {
        BlePeripheral m = manager;
        synchronized (m.queueLock) {
            if (!m.notifyBusy || !Objects.equals(m.notifyingDevice, device)) {
                return;
            }
            m.cancelTimeout();
            m.notifyBusy = false;
            m.notifyingDevice = null;
        }
        m.handler.post(new BleStateTask(m, 4));
    }

    /**
     * Every descriptor write registers the device as known, but only the CCCD changes
     * subscription. Subscribing adds to connectedDevices; unsubscribing removes the device and may
     * pass the current role to the first remaining subscriber. Advertising stops while manager
     * reports connected and resumes otherwise, and an ActivityUpdater is posted with that flag.
     */
    @Override
    public final void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                         BluetoothGattDescriptor descriptor, boolean preparedWrite,
                                         boolean responseNeeded, int offset, byte[] value) {
        BlePeripheral m = manager;
        synchronized (m.deviceLock) {
            m.knownDevices.add(device);
        }
        String desStr = descriptor.getUuid().toString();
        // equalsIgnoreCase makes the match independent of the hex letter case.
        if (desStr != null && desStr.equalsIgnoreCase("00002902-0000-1000-8000-00805f9b34fb")) {
            // CCCD 首字节非 0 表示订阅通知
            boolean subscribed = value != null && value.length != 0 && value[0] != 0;
            boolean connected;
            synchronized (m.deviceLock) {
                if (subscribed) {
                    // 尚无当前设备时,第一个订阅的设备即为当前设备
                    m.connectedDevices.add(device);
                    if (m.device == null) {
                        m.setDevice(device, false);
                    }
                } else {
                    // 取消订阅:若是当前设备,换上下一台订阅中的设备
                    m.connectedDevices.remove(device);
                    if (Objects.equals(m.device, device)) {
                        m.setDevice(CollectionsKt.firstOrNull(m.connectedDevices), false);
                    }
                }
                connected = m.connected;
            }
            if (connected) {
                m.stopAdvertising();
            } else {
                m.advertise(true);
            }
            m.handler.post(new ActivityUpdater(m, connected, 2));
        }
        // Every descriptor, CCCD or not, is answered with GATT_SUCCESS and no value when a
        // response is requested.
        if (responseNeeded) {
            try {
                BluetoothGattServer srv = m.gattServer;
                if (srv != null) {
                    srv.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                }
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Reads are routed by lowercase UUID, and unknown characteristics get READ_NOT_PERMITTED. Long
     * reads arrive as repeated requests with a growing offset, so the identity and config payloads
     * are rebuilt on each request and sliced from that offset.
     */
    @Override
    public final void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                            BluetoothGattCharacteristic characteristic) {
        BlePeripheral m = manager;
        synchronized (m.deviceLock) {
            m.knownDevices.add(device);
        }
        String suuid = characteristic.getUuid().toString().toLowerCase(java.util.Locale.ROOT);
        switch (suuid) {
            case "0000a005-0000-1000-8000-00805f9b34fb": // 返回 "deviceId|deviceSerial"
                // Reading the identity also acts as a claim. A subscribed reader becomes current
                // and gets its timestamp refreshed when there is no current device, when it
                // already is current, or when the current one has been idle more than 15 s.
                // Example: current device last seen at 100000 ms and a read at 116000 ms gives
                // 16000 > 15000, so radmit is false and the reader takes over.
                long rnow = System.currentTimeMillis();
                boolean radmit;
                synchronized (m.deviceLock) {
                    // 当前设备最近一次活动在 15s 内视为仍活跃
                    BluetoothDevice ractiveDevice = m.device;
                    if (ractiveDevice != null) {
                        Long ractive = m.deviceStates.get(ractiveDevice);
                        // A current device with no recorded timestamp counts from 0, so rnow - 0
                        // far exceeds 15000 and it is treated as inactive.
                        radmit = rnow - (ractive != null ? ractive : 0L) <= 15000L;
                    } else {
                        radmit = false;
                    }
                    // 已订阅的设备在无当前设备、本身即当前设备或当前设备不再活跃时成为当前设备
                    if (m.connectedDevices.contains(device) && (ractiveDevice == null || ractiveDevice.equals(device) || !radmit)) {
                        m.setDevice(device, false);
                        m.deviceStates.put(device, rnow);
                    }
                }
                // The payload is returned to every reader, including ones that did not become
                // current.
                byte[] rauth = (m.deviceId + "|" + m.deviceSerial).getBytes(Charsets.UTF_8);
                // Example: with a 30-byte payload, offset 22 returns bytes 22..29 (8 bytes), and
                // an offset of 30 or more returns an empty array, which ends the long read.
                byte[] rout = offset >= rauth.length ? new byte[0] : ArraysKt.copyOfRange(rauth, offset, rauth.length);
                try {
                    BluetoothGattServer s = m.gattServer;
                    if (s != null) s.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, rout);
                } catch (Throwable ignore) {
                }
                return;
            // No offset slicing here: the response always reports offset 0 with the single byte.
            case "0000a008-0000-1000-8000-00805f9b34fb": // 固定返回单字节 1
                try {
                    BluetoothGattServer s = m.gattServer;
                    if (s != null) s.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, new byte[]{1});
                } catch (Throwable ignore) {
                }
                return;
            case "0000a009-0000-1000-8000-00805f9b34fb": // 返回配置 JSON
                // Same offset slicing as the identity read, applied to configJson.
                byte[] cfg = m.configJson.getBytes(Charsets.UTF_8);
                byte[] cout = offset >= cfg.length ? new byte[0] : ArraysKt.copyOfRange(cfg, offset, cfg.length);
                try {
                    BluetoothGattServer s = m.gattServer;
                    if (s != null) s.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, cout);
                } catch (Throwable ignore) {
                }
                return;
        }
        // 其余特征不可读
        try {
            BluetoothGattServer s = m.gattServer;
            if (s != null) s.sendResponse(device, requestId, BluetoothGatt.GATT_READ_NOT_PERMITTED, 0, null);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Writes run in three stages: register the device, decide whether it may act (the C command
     * path or activity arbitration), then answer and parse the payload by characteristic. A
     * rejected write is answered WRITE_NOT_PERMITTED before any parsing. An accepted one is
     * answered SUCCESS before parsing, so a malformed payload is acknowledged and then dropped by
     * a break.
     */
    @Override
    public final void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                             BluetoothGattCharacteristic characteristic,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        BlePeripheral m = manager;
        synchronized (m.deviceLock) {
            m.knownDevices.add(device);
        }
        // Only a null value is rejected as INVALID_ATTRIBUTE_LENGTH; an empty array decodes to ""
        // and goes on to the checks below.
        String cmd = value != null ? new String(value, Charsets.UTF_8) : null;
        if (cmd == null) {
            if (responseNeeded) {
                try {
                    BluetoothGattServer srv = m.gattServer;
                    if (srv != null) {
                        srv.sendResponse(device, requestId,
                                BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH, 0, null);
                    }
                } catch (Throwable ignore) {
                }
            }
            return;
        }
        String cmdUuid = characteristic.getUuid().toString().toLowerCase(java.util.Locale.ROOT);
        // C 命令:id 中 '-' 前的序号不小于已记录的序号时,写入设备成为当前设备
        if (cmdUuid.equals("0000a006-0000-1000-8000-00805f9b34fb") && cmd.startsWith("C\n")) {
            // 跳过第一行,取首个 "id=" 行
            Iterator<String> itC = SequencesKt.drop(StringsKt.lineSequence(cmd), 1).iterator();
            // Only lines after the "C" line are searched, and only the first id= line counts.
            // Without one, idfullC becomes "" and cAuth ends up 0, which the acceptance test
            // rejects.
            String idLine = null;
            while (itC.hasNext()) {
                String sC = itC.next();
                if (sC.startsWith("id=")) {
                    idLine = sC;
                    break;
                }
            }
            String idfullC = idLine != null ? StringsKt.trim(StringsKt.removePrefix(idLine, "id=")).toString() : null;
            if (idfullC == null) {
                idfullC = "";
            }
            // Example: id=1712-ab gives idPrefix "1712"; an id with no '-' uses the whole trimmed
            // value.
            int iEq = idfullC.indexOf('-');
            String idPrefix = iEq == -1 ? idfullC : idfullC.substring(0, iEq);
            // 按十进制解析序号,非数字或溢出时为 null
            Long parsedAuth = null;
            // Accepts an optional leading + or -, while a lone sign, an empty prefix or any
            // non-digit gives null. Digits accumulate as a negative number so that Long.MIN_VALUE
            // fits, and the result is negated at the end unless the sign was '-'.
            parse:
            {
                int length = idPrefix.length();
                if (length == 0) {
                    break parse;
                }
                char firstChar = idPrefix.charAt(0);
                int start;
                boolean negative;
                long limit = -Long.MAX_VALUE;
                // Any first character below '0' must be a sign; others such as a space end parsing
                // with null.
                if (firstChar < '0') {
                    if (length == 1) {
                        break parse;
                    }
                    start = 1;
                    if (firstChar == '+') {
                        negative = false;
                    } else if (firstChar == '-') {
                        negative = true;
                        limit = Long.MIN_VALUE;
                    } else {
                        break parse;
                    }
                } else {
                    start = 0;
                    negative = false;
                }
                // A cheap bound checked before each multiply; only when result falls below it is
                // the exact limit / 10 computed and checked, once.
                final long limitForMaxRadix = -Long.MAX_VALUE / 36;
                long limitBeforeMul = limitForMaxRadix;
                long result = 0L;
                for (int i = start; i < length; i++) {
                    int digit = Character.digit((int) idPrefix.charAt(i), 10);
                    if (digit < 0) {
                        break parse;
                    }
                    if (result < limitBeforeMul) {
                        if (limitBeforeMul != limitForMaxRadix) {
                            break parse;
                        }
                        limitBeforeMul = limit / 10;
                        if (result < limitBeforeMul) {
                            break parse;
                        }
                    }
                    result *= 10;
                    // Checks that result * 10 - digit stays at or above limit, so subtracting the
                    // digit cannot overflow. Example: "12" goes 0 → -1 → -12 and is negated to 12.
                    if (result < limit + digit) {
                        break parse;
                    }
                    result -= digit;
                }
                parsedAuth = negative ? result : -result;
            }
            // A missing or unparseable number becomes 0, which fails the cAuth > 0 test below.
            long cAuth = parsedAuth != null ? parsedAuth : 0L;
            List<BluetoothDevice> cPairs = new ArrayList<>();
            boolean accepted = true;
            synchronized (m.deviceLock) {
                // Accepted only from a subscribed device whose number is positive and at least
                // sessionStart. Equal values pass, so repeating the same C succeeds. Example: with
                // sessionStart 1700, 1699 is rejected and 1700 or more is accepted.
                if (m.connectedDevices.contains(device) && cAuth > 0 && cAuth >= m.sessionStart) {
                    // setDevice gets true only when the full id differs from the last accepted
                    // currentMessage.
                    m.setDevice(device, !Objects.equals(m.currentMessage, idfullC));
                    m.sessionStart = cAuth;
                    m.currentMessage = idfullC;
                    m.deviceStates.put(device, System.currentTimeMillis());
                    // The other subscribers are copied inside the lock so the posting loop below
                    // works on a snapshot after release.
                    for (BluetoothDevice d : m.connectedDevices) {
                        if (!Objects.equals(d, device)) cPairs.add(d);
                    }
                } else {
                    accepted = false;
                }
            }
            // C commands bypass the activity arbitration below and are answered only after their
            // own acceptance test.
            if (responseNeeded) {
                int cStatus = accepted ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
                try { BluetoothGattServer s = m.gattServer; if (s != null) s.sendResponse(device, requestId, cStatus, 0, null); } catch (Throwable ignore) {}
            }
            // 通知其余订阅设备
            if(!cPairs.isEmpty()) {
                // Each other subscriber gets its own MainActivityTask 180 ms later; on rejection
                // cPairs is empty and nothing is posted.
                final BlePeripheral fm = m;
                for (BluetoothDevice d : cPairs) {
                    fm.handler.postDelayed(new MainActivityTask(this, fm, d, 2), 180);
                }
            }
            return;
        }
        Long seqLong;
        synchronized (m.deviceLock) {
            // The current device always passes and refreshes its timestamp. Another device is
            // refused while the current one was active within 15 s, and otherwise a subscribed
            // writer takes over. Example: the current device was last seen 20 s ago, so a
            // subscribed second device becomes current, while an unsubscribed one is refused
            // either way.
            long seqNow = System.currentTimeMillis();
            // 当前设备最近一次活动在 15s 内视为仍活跃
            boolean pAct = m.device != null && seqNow - (m.deviceStates.containsKey(m.device)?m.deviceStates.get(m.device):0) <= 15000L;
            // seqLong is sequence.current at acceptance; it travels with each posted task, and the
            // page and ack paths recheck it with sequence.matches.
            if (device.equals(m.device)) {
                // 当前设备:刷新活动时间
                m.deviceStates.put(device, seqNow); seqLong = m.sequence.current;
            } else if (pAct) {
                // 当前设备仍活跃,拒绝其它设备的命令
                seqLong = null;
            } else if (m.connectedDevices.contains(device)) {
                // 当前设备不再活跃:已订阅的写入设备成为当前设备
                m.setDevice(device, false); m.deviceStates.put(device, seqNow); seqLong = m.sequence.current;
            } else {
                // 未订阅的设备,拒绝
                seqLong = null;
            }
        }
        if (seqLong == null) {
            if (responseNeeded) {
                try { BluetoothGattServer s = m.gattServer; if (s != null) s.sendResponse(device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, 0, null); } catch (Throwable ignore) {}
            }
            return;
        }
        if (responseNeeded) {
            try {
                BluetoothGattServer srv = m.gattServer;
                if (srv != null) {
                    srv.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                }
            } catch (Throwable ignore) {
            }
        }
        switch (cmdUuid) {
            case "0000a006-0000-1000-8000-00805f9b34fb":
                // Example: "D\n<id>\nhello" gives xid <id> and rid "hello". "D\n<id>" with no
                // second newline, an id failing hexIdPattern, or content containing a further line
                // break leaves t null, and nothing is posted.
                if (cmd.startsWith("D\n")) {
                    // 第一行为 id(须匹配 hexIdPattern),其后为不含换行、不超过 90 字节的内容
                    final class D2 {
                        String xid;
                        String rid;
                    }
                    D2 t = null;
                    if (cmd.startsWith("D\n")) {                        String mx = StringsKt.removePrefix(cmd, "D\n"); int ia = mx.indexOf('\n'); String first = ia == -1 ? mx : mx.substring(0, ia);
                        if (HexPatterns.hexIdPattern.matches(first) && mx.indexOf('\n') >= 0) {
                            // ia is non-negative here, so rid is everything after the first
                            // newline of mx.
                            int ib = mx.indexOf('\n'); String rid = ib == -1 ? mx : mx.substring(ib + 1, mx.length());
                            // The limit counts UTF-8 bytes, so 30 three-byte characters already
                            // reach exactly 90.
                            if (rid.indexOf('\n') < 0 && rid.indexOf('\r') < 0 && rid.getBytes(Charsets.UTF_8).length <= 90) { D2 x = new D2(); x.xid = first; x.rid = rid; t = x; }
                        }
                    }
                    if (t == null) {
                        break;
                    }
                    final String fxid = t.xid, fgid = t.rid;
                    // BleCommandTask mode 1 gets the content before the id; the R branch uses mode 0
                    // with the action first.
                    m.handler.post(new BleCommandTask(m, seqLong, fgid, fxid, 1));
                } else if (cmd.startsWith("M\n")) {
                    // 消息正文,去掉首尾空白后最多 120 个字符
                    final String text = StringsKt.take(StringsKt.trim(StringsKt.removePrefix(cmd, "M\n")).toString(), 120);
                    // Example: "M\n  hi  " posts "hi"; longer text keeps only its first 120 UTF-16
                    // chars.
                    m.handler.post(new PresenterCommandTask(m, seqLong, text, 2));
                } else if (cmd.startsWith("R\n")) {
                    // 第一行之后按键值对解析,仅 a=next|prev 且 id 非空时派发
                    Sequence<String> rp = SequencesKt.drop(StringsKt.lineSequence(cmd), 1);
                    final class R2 {
                        public String a;
                        public String id;
                    }
                    R2 r = null;
                    // Lines after the first become key/value pairs through KeyValueMapper(0), and
                    // toMap lets a later duplicate key replace an earlier one.
                    Map<String, String> fv = MapsKt.toMap(new SourceIterable(3, SequencesKt.map(rp, new KeyValueMapper(0))));
                    String ra = fv.get("a"); if (ra == null) ra = ""; String ri = fv.get("id"); if (ri == null) ri = "";
                    // Example: a map with a → next and id → 7 dispatches; an action such as stop,
                    // or an empty or missing id, posts nothing.
                    if ((ra.equals("next") || ra.equals("prev")) && ri.length() > 0) {
                        R2 rr = new R2(); rr.a = ra; rr.id = ri; r = rr;
                    }
                    if (r == null) {
                        break;
                    }
                    final String fraction = r.a, fnid = r.id;
                    m.handler.post(new BleCommandTask(m, seqLong, fraction, fnid, 0));
                } else {
                    // 其余命令按行解析为显示设置,b 或 f 缺失、非数字时忽略
                    Map<String, String> sv = MapsKt.toMap(new SourceIterable(3, SequencesKt.map(StringsKt.lineSequence(cmd), new KeyValueMapper(1))));
                    // Any a006 payload not starting with C, D, M or R lands here and is parsed
                    // from its first line on with KeyValueMapper(1).
                    DisplaySettings settings = null;
                    String rawB = sv.get("b");
                    // b and f are mandatory integers: if either is missing or non-numeric,
                    // settings stays null and nothing is posted.
                    Integer bValue = rawB != null ? StringsKt.toIntOrNull(rawB) : null;
                    if (bValue != null) {
                        // Out-of-range values are clamped, not rejected: b=5 becomes 10 and b=250
                        // becomes 100.
                        int brightness = RangesKt.coerceIn(bValue.intValue(), 10, 100);
                        String rawF = sv.get("f");
                        Integer fValue = rawF != null ? StringsKt.toIntOrNull(rawF) : null;
                        if (fValue != null) {
                            // f is clamped to 80..140, so 200 becomes 140.
                            int fontScale = RangesKt.coerceIn(fValue.intValue(), 80, 140);
                            String rawG = sv.get("g");
                            String lowerG = rawG != null ? rawG.toLowerCase(Locale.ROOT) : null;
                            String gravity;
                            // g is compared in lowercase, so TOP is accepted as top; anything else
                            // falls back to center.
                            if (lowerG != null && (lowerG.equals("top") || lowerG.equals("center") || lowerG.equals("bottom"))) {
                                gravity = sv.get("g").toLowerCase(Locale.ROOT);
                            } else {
                                gravity = "center";
                            }
                            // nod, eco, vs and run are on only for exactly "1"; tilt and ear are
                            // on unless exactly "0", so absent keys leave them on.
                            boolean nod = Objects.equals(sv.get("nod"), "1");
                            String rawTilt = sv.get("tilt");
                            boolean tilt = rawTilt == null || !rawTilt.equals("0");
                            String rawEar = sv.get("ear");
                            boolean ear = rawEar == null || !rawEar.equals("0");
                            boolean eco = Objects.equals(sv.get("eco"), "1");
                            boolean vs = Objects.equals(sv.get("vs"), "1");
                            String rawVr = sv.get("vr");
                            Integer vrValue = rawVr != null ? StringsKt.toIntOrNull(rawVr) : null;
                            // Missing or non-numeric values default to vr 240, vol 50 and goal 0;
                            // given values are clamped to 120..360, 0..100 and 0..480.
                            int vr = vrValue != null ? RangesKt.coerceIn(vrValue.intValue(), 120, 360) : 240;
                            String rawVol = sv.get("vol");
                            Integer volValue = rawVol != null ? StringsKt.toIntOrNull(rawVol) : null;
                            int volume = volValue != null ? RangesKt.coerceIn(volValue.intValue(), 0, 100) : 50;
                            String rawGoal = sv.get("goal");
                            Integer goalValue = rawGoal != null ? StringsKt.toIntOrNull(rawGoal) : null;
                            int goal = goalValue != null ? RangesKt.coerceIn(goalValue.intValue(), 0, 480) : 0;
                            boolean run = Objects.equals(sv.get("run"), "1");
                            settings = new DisplaySettings(brightness, fontScale, gravity, nod, tilt, ear, eco, vs, vr, volume, goal, run);
                        }
                    }
                    if (settings == null) {
                        break;
                    }
                    m.handler.post(new PresenterCommandTask(m, seqLong, settings, 0));
                }
                break;
            case "0000a003-0000-1000-8000-00805f9b34fb": // 页面状态:P 暂停 / E 结束 / 其余按行解析
                // A heartbeat is matched before any parsing and produces no task.
                if (cmd.equals("hb")) {
                    break; // 心跳,不处理
                }
                final PageState ps;
                // 末位参数为缺省参数位掩码
                if (cmd.equals("P")) {
                    ps = new PageState(0, 0, 0, 0, true, false, false, 111);
                } else if (cmd.equals("E")) {
                    ps = new PageState(0, 0, 0, 0, false, true, false, 95);
                } else {
                    // 去掉末尾的 \r\n 后按行拆分,逐行去掉首尾空白
                    int end = cmd.length();
                    // Example: "3\n10\r\n" is cut to "3\n10" before splitting; a \r inside the
                    // text is removed later by the per-line trim.
                    while (end > 0 && (cmd.charAt(end - 1) == '\r' || cmd.charAt(end - 1) == '\n')) {
                        end--;
                    }
                    List<String> parts = StringsKt.split(cmd.substring(0, end), new char[]{'\n'}, false, 0);
                    List<String> lp = new ArrayList<>(parts.size());
                    for (String part : parts) {
                        lp.add(StringsKt.trim(part).toString());
                    }
                    // Fewer than two lines, non-numeric or negative values, or page > total give
                    // null and post nothing; page equal to total is valid.
                    if (lp.size() < 2) {
                        ps = null;
                    } else {
                        Integer p1 = StringsKt.toIntOrNull(lp.get(0)), tt = StringsKt.toIntOrNull(lp.get(1));
                        if (p1 == null || tt == null || p1 < 0 || tt < 0 || p1 > tt) {
                            ps = null;
                        } else {
                            boolean pads = lp.size() >= 5 && lp.get(2).startsWith("a"); // 第三行以 a 开头时,其后两行才是后两个数值
                            int ti = pads ? 3 : 2, si = pads ? 4 : 3;
                            Integer nt = ti >= 0 && ti < lp.size() ? StringsKt.toIntOrNull(lp.get(ti)) : null, ns = si >= 0 && si < lp.size() ? StringsKt.toIntOrNull(lp.get(si)) : null;
                            // The first line starting with run= decides, and run is on only when
                            // its value is exactly 1.
                            String rl = null; for (String s : lp) if (s.startsWith("run=")) { rl = s; break; }
                            ps = new PageState(p1, tt, nt != null ? nt : 0, ns != null ? ns : 0, false, false, Objects.equals(rl != null ? StringsKt.removePrefix(rl, "run=") : null, "1"), 48);
                        }
                    }
                }
                if (ps == null) {
                    break;
                }
                // Pause, end or a 0/0 page resets the session before posting; other page states
                // are posted directly.
                if ((!ps.isPaused && !ps.isEnded && ps.page == 0 && ps.total == 0) || ps.isPaused || ps.isEnded) {
                    // 序号仍有效时才重置会话
                    synchronized (m.deviceLock) {
                        // If the sequence has moved on since acceptance, the method returns
                        // without resetting and without posting the page state. The check and the
                        // reset share one lock, so no other deviceLock holder can change the
                        // sequence between them.
                        if (!m.sequence.matches(seqLong)) {
                            return;
                        }
                        m.scriptTracker.reset();
                    }
                }
                final PageState fps = ps;
                m.handler.post(new PresenterCommandTask(m, seqLong, fps, 1));
                break;
            case "0000a002-0000-1000-8000-00805f9b34fb": // 确认命令:序号仍有效时查找对应的完成项
                final Completed cmpx;
                synchronized (m.deviceLock) {
                    // The ack is looked up through scriptTracker.addBlock only while the captured
                    // sequence still matches; otherwise it is dropped without a task.
                    if (!m.sequence.matches(seqLong)) {
                        return;
                    }
                    cmpx = m.scriptTracker.addBlock(cmd);
                }
                // A payload that find cannot match is ignored after the SUCCESS already sent.
                if (cmpx == null) {
                    break;
                }
                m.handler.post(new ScriptAckTask(m, seqLong, cmpx));
                break;
            // Writes to other characteristics are acknowledged above but trigger nothing.
            default:
                break;
        }
    }
}
