/*
 * Callback passed to showDirectorMessage. When invoked, it queues "ack:cue:" followed by the cue
 * text, tagged with the original ackId.
 */
package app.ble;

/** Acknowledges a cue over BLE once its director message has been handled. */
public final class AckCueAction implements kotlin.jvm.functions.Function0 {
    public final BlePeripheral owner;
    public final String cue;
    public final Long ackId;

    public AckCueAction(BlePeripheral owner, String cue, Long ackId) {
        this.owner = owner;
        this.cue = cue;
        this.ackId = ackId;
    }

    @Override
    public final Object invoke() {
        String msg = "ack:cue:" + this.cue;
        this.owner.enqueueMessage(msg, this.ackId);
        return kotlin.Unit.INSTANCE;
    }
}
