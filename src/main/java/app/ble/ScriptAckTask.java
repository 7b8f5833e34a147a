/*
 * Handles a received page script in two stages. Mode 1 runs when the sequence matches and the
 * script is still the latest tracked one. It stores the text in activity.pageTexts, schedules a
 * redraw if the visible or next page is affected, and reposts a mode 0 task 150 ms later. Mode 0
 * sends "ack:script:" plus the page number, but only if that script is still the latest. Because
 * each new script cancels the pending mode 0 task, a quick burst yields one ack for the last
 * script.
 */
package app.ble;

import android.os.Handler;

import app.hud.ActivityTask;
import app.input.Completed;

import com.cymezo.pptremote.MainActivity;

import java.util.HashMap;

/** Stores received script text for a page and acknowledges it after a short debounce. */
public final class ScriptAckTask implements Runnable {
    public final int mode;
    public final BlePeripheral owner;
    public final Completed script;
    public final Long sequence;

    /**
     * Script before sequence selects mode 0, the acknowledgment stage.
     */
    public ScriptAckTask(BlePeripheral owner, Completed script, Long sequence) {
        this.mode = 0;
        this.owner = owner;
        this.script = script;
        this.sequence = sequence;
    }

    /**
     * Sequence before script selects mode 1, the storing stage.
     */
    public ScriptAckTask(BlePeripheral owner, Long sequence, Completed script) {
        this.mode = 1;
        this.owner = owner;
        this.sequence = sequence;
        this.script = script;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    BlePeripheral owner = this.owner;
                    // Cleared so the next mode 1 run does not try to remove a task that has
                    // already run.
                    owner.scriptAckTask = null;
                    Completed script = this.script;
                    if (owner.scriptTracker.isCurrent(script)) {
                        owner.enqueueMessage("ack:script:" + script.page, this.sequence);
                    }
                    break;
                }
            default:
                {
                    BlePeripheral owner = this.owner;
                    Long sequence = this.sequence;
                    if (owner.sequence.matches(sequence)) {
                        Completed script = this.script;
                        if (owner.scriptTracker.isCurrent(script)) {
                            MainActivity activity = owner.host;
                            if (!activity.destroyed) {
                                HashMap map = activity.pageTexts;
                                int page = script.page;
                                String previous = (String) map.get(page);
                                String text = script.text;
                                if (!kotlin.jvm.internal.Intrinsics.areEqual(previous, text)) {
                                    map.put(page, text);
                                    int current = activity.presentation.page;
                                    // Redraw only when the current or the next page changed.
                                    if ((page == current || page == current + 1) && !activity.ignoreInput) {
                                        activity.ignoreInput = true;
                                        activity.handler.postDelayed(new ActivityTask(activity, 5), 120L);
                                    }
                                }
                            }
                            // The ack is rescheduled whether or not the activity is destroyed,
                            // since that check only guards the map update.
                            ScriptAckTask pending = owner.scriptAckTask;
                            Handler handler = owner.handler;
                            if (pending != null) {
                                handler.removeCallbacks(pending);
                            }
                            // The new task is stored in owner.scriptAckTask before posting so the
                            // next script can cancel it.
                            handler.postDelayed(owner.scriptAckTask = new ScriptAckTask(owner, script, sequence), 150L);
                        }
                    }
                    break;
                }
        }
    }
}
