/*
 * Defers either a supplier's invoke() call, discarding its result, or the stopping of an
 * AudioTrack. Which one runs is fixed by the constructor used.
 */
package app.hud;

import android.media.AudioTrack;

import app.audio.ChimePlayer;
import kotlin.jvm.functions.Function0;

/** Runs a queued supplier, or stops a chime's audio track. */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object payload;

    public DelayedAction(Function0 run) {
        this.kind = 0;
        this.payload = run;
    }

    public DelayedAction(ChimePlayer owner, AudioTrack target) {
        this.kind = 1;
        this.payload = target;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: { ((Function0) payload).invoke(); return; }
            default: {
                AudioTrack track = (AudioTrack) payload;
                try {
                    // Stop failures are swallowed so no exception escapes to the thread running
                    // this task.
                    track.stop();
                } catch (Throwable ignored) {
                    // Best effort.
                }
                return;
            }
        }
    }
}
