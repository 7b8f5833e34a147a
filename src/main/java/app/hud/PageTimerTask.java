/*
 * A self-rescheduling task posted on the activity's handler, with two jobs chosen by mode. Mode 0
 * redraws the clock and reposts itself 40 ms after the next wall-clock minute. Any other mode
 * first decides whether the HUD should go to sleep. While sleeping it only polls every 10 s;
 * otherwise it redraws the clock and the total and page timer text, colours and blink animation,
 * then reposts itself with a delay that depends on how old the current page is. Both modes stop
 * reposting once activity.destroyed is set, and that is the only way the loop ends.
 */
package app.hud;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.TextView;

import app.ble.BlePeripheral;
import app.ui.Styles;

import com.cymezo.pptremote.MainActivity;

import java.util.Calendar;

/**
 * Mode 0 refreshes the clock at each minute boundary. Any other mode refreshes the
 * presentation/page timer, switches the HUD to sleep after a long idle period and
 * reschedules itself.
 */
public final class PageTimerTask implements Runnable {
    /**
     * Selects the branch in run(): 0 is the minute clock, and every other value is the
     * presentation timer.
     */
    public final int mode;
    /**
     * Owning activity whose fields this task reads and writes on every tick.
     */
    public final MainActivity activity;

    public PageTimerTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                if (!activity.destroyed) {
                    activity.updateClock();
                    Calendar now = Calendar.getInstance();
                    // Delay until just after the next full minute.
                    long untilNextMinute = 60000L - (now.get(Calendar.SECOND) * 1000L + now.get(Calendar.MILLISECOND));
                    // Example: at 12:34:56.700 the delay is 60000 − 56700 = 3300 ms. The extra 40
                    // ms is a margin so the update runs after the minute has turned.
                    activity.handler.postDelayed(this, untilNextMinute + 40);
                }
                return;
            default:
                if (!activity.destroyed) {
                    // Sleep is only considered when no other HUD state is active: not already
                    // asleep, no blackout, no menu, no exit prompt and no director message.
                    if (!activity.sleeping && !activity.blackout && !activity.settingsState.isOpen()
                            && !activity.exitState.hasValue() && !activity.directorBanner.isShown()) {
                        BlePeripheral ble = activity.bridge;
                        if (ble == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("ble");
                            throw null;
                        }
                        // Go to sleep after 90 s without interaction while nothing is being presented.
                        if ((!ble.isConnected() || activity.presentation.isEnded)
                                && SystemClock.uptimeMillis() - activity.lastTouchTime >= 90000L) {
                            activity.sleeping = true;
                            activity.updateSleepMask();
                        }
                    }
                    // Read after the sleep check so that a HUD which entered sleep on this tick
                    // already takes the 10 s polling path.
                    boolean sleeping = activity.sleeping;
                    Handler handler = activity.handler;
                    if (sleeping) {
                        handler.postDelayed(this, 10000L);
                    } else {
                        activity.updateClock();
                        TextView timerView = activity.timerView;
                        if (timerView == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("timerView");
                            throw null;
                        }
                        // A presentStartedAt of 0 means presentation timing is off, so the display
                        // resets to zero text with normal styling and any running blink is
                        // stopped.
                        if (activity.presentStartedAt == 0L) {
                            timerView.setText("00:00 · 页 00:00");
                            timerView.setBackground(null);
                            timerView.setTextColor(Styles.midGreen);
                            ValueAnimator animator = activity.timerAnimator;
                            if (animator != null) {
                                animator.cancel();
                            }
                            activity.timerAnimator = null;
                            timerView.setAlpha(1.0F);
                        } else {
                            // Differences come from elapsedRealtime and are clamped at 0, so the
                            // formatted text never shows a minus sign.
                            long totalSeconds = (SystemClock.elapsedRealtime() - activity.presentStartedAt) / 1000L;
                            if (totalSeconds < 0L) {
                                totalSeconds = 0L;
                            }
                            long pageSeconds = (SystemClock.elapsedRealtime() - activity.pageStartedAt) / 1000L;
                            if (pageSeconds < 0L) {
                                pageSeconds = 0L;
                            }
                            int limitMinutes = activity.settings.targetMinutes;
                            long remaining;
                            if (limitMinutes > 0) {
                                remaining = limitMinutes * 60L - totalSeconds;
                            } else {
                                // Without a limit, remaining is Long.MAX_VALUE, so the overtime
                                // test below can never be true.
                                remaining = Long.MAX_VALUE;
                            }
                            // Example: a 10-minute limit with 625 s elapsed gives remaining = 600
                            // − 625 = −25, so the text shows +00:25. A page counts as over time
                            // from 180 s on.
                            boolean overtime = remaining < 0L;
                            boolean pageOvertime = pageSeconds >= 180L;
                            String text;
                            if (overtime) {
                                long over = -remaining;
                                text = String.format("超时 +%02d:%02d · 页 %02d:%02d",
                                        over / 60, over % 60, pageSeconds / 60, pageSeconds % 60);
                            } else if (limitMinutes > 0) {
                                text = String.format("剩 %02d:%02d · 页 %02d:%02d",
                                        remaining / 60, remaining % 60, pageSeconds / 60, pageSeconds % 60);
                            } else if (pageOvertime) {
                                // This page-overtime wording only applies when no limit is set.
                                // With a limit, the remaining-time text is shown even when the
                                // page is past 180 s, but the alert styling below still applies.
                                text = String.format(" %02d:%02d · 页超 %02d:%02d ",
                                        totalSeconds / 60, totalSeconds % 60, pageSeconds / 60, pageSeconds % 60);
                            } else {
                                text = String.format("%02d:%02d · 页 %02d:%02d",
                                        totalSeconds / 60, totalSeconds % 60, pageSeconds / 60, pageSeconds % 60);
                            }
                            // The text is set only when it differs, which avoids redundant view
                            // updates on ticks that do not change the digits shown.
                            if (!text.equals(timerView.getText())) {
                                timerView.setText(text);
                            }
                            if (!overtime && !pageOvertime) {
                                timerView.setBackground(null);
                                timerView.setTextColor(Styles.midGreen);
                                ValueAnimator animator = activity.timerAnimator;
                                if (animator != null) {
                                    animator.cancel();
                                }
                                activity.timerAnimator = null;
                                timerView.setAlpha(1.0F);
                            } else {
                                timerView.setBackground(Styles.rounded(8.0F));
                                timerView.setTextColor(Styles.brightGreen);
                                ValueAnimator animator = activity.timerAnimator;
                                // A new pulse is created only when none is started (running or in
                                // its start delay), so repeated ticks keep a single animation
                                // instead of stacking them. A repeat count of −1 is
                                // ValueAnimator.INFINITE.
                                if (animator == null || !animator.isStarted()) {
                                    // Endless slow blink of the timer while over time.
                                    ValueAnimator pulse = ValueAnimator.ofFloat(1.0F, 0.55F, 1.0F);
                                    pulse.setDuration(1400L);
                                    pulse.setStartDelay(1600L);
                                    pulse.setRepeatCount(-1);
                                    pulse.addUpdateListener(new TimerBlinkListener(activity));
                                    activity.timerAnimator = pulse;
                                    pulse.start();
                                }
                                if (pageOvertime) {
                                    int page = activity.presentation.page;
                                    // Flash once per page that runs over time.
                                    if (activity.pendingKeyId != page) {
                                        activity.pendingKeyId = page;
                                        timerView.animate().cancel();
                                        timerView.setAlpha(0.35F);
                                        handler.postDelayed(new ActivityTask(activity, 2), 120L);
                                    }
                                }
                            }
                        }
                        long now = SystemClock.elapsedRealtime();
                        long pageStartedAt = activity.pageStartedAt;
                        long sincePageStart = now - pageStartedAt;
                        // Page time is recomputed here because the branch above only computes it
                        // while presentation timing is on. A pageStartedAt of 0 counts as zero
                        // page seconds.
                        long pageSeconds = pageStartedAt > 0L ? sincePageStart / 1000L : 0L;
                        // The delay is 1 s within 5 s of a page change (not in eco mode), 5 s
                        // once the page is over 180 s, 30 s once the page is at least 60 s old
                        // (not in eco mode), and 10 s otherwise. Example: 70 s on a page gives
                        // 30 s. When pageStartedAt is 0, sincePageStart is the time since boot, so
                        // the 5 s check fails.
                        boolean pageOver = pageStartedAt > 0L && pageSeconds >= 180L;
                        // Tick faster right after a page change, slower when little changes on screen.
                        handler.postDelayed(this,
                                pageStartedAt > 0L && sincePageStart < 5000L && !activity.isEcoActive() ? 1000L
                                : pageOver ? 5000L : sincePageStart >= 60000L && !activity.isEcoActive() ? 30000L : 10000L);
                    }
                }
                return;
        }
    }
}
