/*
 * A TextView that checks for a pending director action on the activity each time it draws, and
 * hands it to the activity's handler once the screen can show it.
 */
package app.hud;

import android.graphics.Canvas;
import android.widget.TextView;

import com.cymezo.pptremote.MainActivity;

import kotlin.jvm.functions.Function0;

/** Runs the activity's pending director action after a draw, once the screen is free to show it. */
public final class PendingActionView extends TextView {
    public final MainActivity activity;

    public PendingActionView(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MainActivity activity = this.activity;
        Function0 action = activity.directorCallback;
        if (action == null) return;
        // When any condition blocks it, the action stays stored and is checked again on the next
        // draw.
        if (!hasWindowFocus() || activity.blackout || activity.dimmed || activity.exitState.hasValue() || activity.settingsState.isOpen()) return;
        // Cleared before posting so a later draw cannot run it twice; posting runs it outside the
        // draw pass.
        activity.directorCallback = null;
        activity.handler.post(new DelayedAction(action));
    }
}
