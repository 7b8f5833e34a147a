/*
 * Runs a command received over BLE on the handler thread, and does nothing when
 * owner.sequence.matches(ackId) is false. Mode 0 handles a presenter next or previous command: it
 * suppresses duplicates by payload id, navigates and acknowledges. Every other mode shows a
 * director message and leaves the acknowledgment to AckCueAction, which runs when the message is
 * handled.
 */
package app.ble;

import com.cymezo.pptremote.MainActivity;

import java.util.AbstractCollection;
import java.util.Iterator;

/** Presenter navigation and cue commands received over BLE. */
public final class BleCommandTask implements Runnable {
    public final int mode;
    public final BlePeripheral owner;
    public final Long ackId;
    public final String action;
    public final String payload;

    public BleCommandTask(BlePeripheral owner, Long ackId, String action, String payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.ackId = ackId;
        this.action = action;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (!this.owner.sequence.matches(this.ackId) || this.owner.host.destroyed) {
                    break;
                }
                {
                    MainActivity activity = this.owner.host;
                    // pendingItems serves as the set of command ids already seen, and add returns
                    // false for a repeat.
                    AbstractCollection collection = activity.pendingItems;
                    // An already known command id is only acknowledged again, not executed twice.
                    if (!collection.add(this.payload)) {
                        BlePeripheral blePeripheral = activity.bridge;
                        if (blePeripheral == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("ble");
                            throw null;
                        }
                        blePeripheral.enqueueMessage("ack:presenter:".concat(this.payload), null);
                    } else {
                        // Forget the oldest command id once more than 128 are remembered.
                        if (collection.size() > 128) {
                            Iterator iterator = collection.iterator();
                            if (iterator.hasNext()) {
                                iterator.next();
                                iterator.remove();
                            }
                        }
                        // Only the exact action "next" moves forward, and any other action moves
                        // back. Duplicates are acknowledged too, so every delivery of an id gets
                        // an ack.
                        activity.navigate(this.action.equals("next"), 2, true);
                        BlePeripheral blePeripheral2 = activity.bridge;
                        if (blePeripheral2 == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("ble");
                            throw null;
                        }
                        blePeripheral2.enqueueMessage("ack:presenter:".concat(this.payload), null);
                    }
                }
                break;
            default:
                if (this.owner.sequence.matches(this.ackId)) {
                    AckCueAction ack = new AckCueAction(this.owner, this.payload, this.ackId);
                    // No ack is sent here. AckCueAction is passed to showDirectorMessage so the
                    // ack is queued when that action is invoked.
                    this.owner.host.showDirectorMessage(this.action, ack);
                    break;
                }
                break;
        }
    }
}
