/*
 * Turns GestureDetector callbacks into HUD actions. Horizontal scroll distance builds up in
 * activity.swipeLineAccum, which is reset on each touch-down, and every 34 px crossed gives one
 * page step. A fling gives one step by the sign of its velocity, and taps go to the activity's tap
 * and back handlers. Scrolls and flings are consumed without navigating during blackout or an
 * active exit prompt.
 */
package app.hud;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cymezo.pptremote.MainActivity;

/** HUD touch input: swipe and fling navigate pages, single and double taps are forwarded to the activity. */
public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final MainActivity activity;

    public SwipeGestureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Returning true here is required for GestureDetector to deliver the later scroll, fling
        // and tap callbacks.
        activity.swipeLineAccum = 0.0F;
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // GestureDetector distinguishes single vs double tap once the double-tap timeout expires.
        activity.handler.removeCallbacks(activity.singleTapTask);
        activity.handleSelect();
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        activity.handleBack("touch-double-tap");
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        MainActivity activity = this.activity;
        if (!activity.blackout && !activity.exitState.hasValue()) {
            // Accumulate the scroll distance; one page step once it passes the threshold.
            if (Math.abs(activity.swipeLineAccum += dx) >= 34.0F) {
                boolean direction = activity.swipeLineAccum > 0.0F;
                activity.swipeLineAccum = 0.0F;
                activity.navigate(direction, 1, false);
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        MainActivity activity = this.activity;
        if (!activity.blackout && !activity.exitState.hasValue()) {
            activity.swipeLineAccum = 0.0F;
            // A negative x velocity (a leftward fling) gives direction true, the same as a
            // positive scroll dx, which is also a leftward finger movement.
            activity.navigate(vx < 0.0F, 1, false);
        }
        return true;
    }
}
