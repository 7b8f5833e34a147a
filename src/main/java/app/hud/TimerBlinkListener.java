/*
 * Applies the blink animation's value to the timer's alpha.
 */
package app.hud;

import android.animation.ValueAnimator;

import com.cymezo.pptremote.MainActivity;

public final class TimerBlinkListener implements ValueAnimator.AnimatorUpdateListener {
    public final MainActivity activity;

    public TimerBlinkListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The cast means the animator must supply Float values. Each frame writes the value straight
     * to the timer's alpha, so the last update decides where the alpha ends.
     */
    @Override public final void onAnimationUpdate(ValueAnimator animation) {
        activity.timerView.setAlpha((Float) animation.getAnimatedValue());
    }
}
