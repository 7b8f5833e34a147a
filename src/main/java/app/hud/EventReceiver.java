/*
 * Handles four kinds of broadcasts for one MainActivity: an overtime cue, battery status,
 * Bluetooth adapter state, and system gesture or ring input. The battery branch writes charging,
 * temperature and percentage into activity fields, restyles the battery pill, then has the
 * activity reapply brightness and mode badges. The input branch consumes ordered gesture
 * broadcasts and routes back gestures even during blackout. Other input is dropped while blackout
 * is on with no exit state pending. Each branch handles a null intent by returning or by falling
 * back to defaults.
 */
package app.hud;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.cymezo.pptremote.MainActivity;

import app.input.SlotState;
import app.ui.Styles;

public final class EventReceiver extends BroadcastReceiver {
    public final int kind;
    public final MainActivity activity;

    public EventReceiver(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void onReceive(Context context, Intent intent) {
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // A missing intent or extra counts as no overtime. Both branches only fetch the
                // cue engine; the overtime branch also logs the suppression.
                boolean alarm = intent != null && intent.getBooleanExtra("overtime", false);
                if (alarm) {
                    activity.getCueEngine();
                    Log.i("DeckHud", "overtime cue suppressed (visual only)");
                } else {
                    activity.getCueEngine();
                }
                return;
            }
            case 1: {
                // Defaults for a null intent: level -1, which leaves the stored percentage
                // unchanged, scale 100, not plugged and temperature 0.
                int level = intent == null ? -1 : intent.getIntExtra("level", -1);
                int scale = intent == null ? 100 : intent.getIntExtra("scale", 100);
                int plugged = intent == null ? 0 : intent.getIntExtra("plugged", 0);
                int tempTenths = intent == null ? 0 : intent.getIntExtra("temperature", 0);
                boolean charging = plugged != 0;
                // The charging flag is stored in batteryCharging and the temperature in
                // batteryTemperature, which the pill styling and brightness cap read back.
                activity.batteryCharging = charging;
                float degrees = tempTenths / 10.0f;
                activity.batteryTemperature = degrees;
                // Integer percentage: level 37 of scale 50 gives 74. A non-positive scale is
                // skipped, which avoids division by zero.
                if (level >= 0 && scale > 0) activity.batteryLevel = level * 100 / scale;
                // Warn when hot, or when the battery is low and not charging.
                activity.autoEco = degrees >= 41.0f || (activity.batteryLevel <= 15 && !charging);
                String symbol = charging ? "\u26a1+" : "\u26a1";
                // The temperature is shown only from 38 degrees, truncated, so 39.7 appears as 39
                // with a degree sign.
                String tempText = degrees < 38.0f ? "" : " " + ((int) degrees) + "\u00b0";
                final String batteryText = symbol + " " + activity.batteryLevel + "%" + tempText;
                TextView pill = activity.batteryPill;
                // Skips setText when the text is unchanged, avoiding redundant view updates on
                // repeated broadcasts.
                if (!batteryText.equals(pill.getText())) pill.setText(batteryText);
                // Above 15 percent, or while charging, the pill gets an outline, in the accent
                // colour when charging. At 15 percent or below on battery it becomes a filled
                // accent rounded rectangle with black text.
                if (activity.batteryLevel > 15 || activity.batteryCharging) {
                    View batteryPillView = activity.batteryPill;
                    int rrggbb = activity.batteryCharging ? Styles.brightGreen : Styles.darkGreen;
                    batteryPillView.setBackground(Styles.createStrokeOrDefault(rrggbb, 2));
                    TextView textView = activity.batteryPill;
                    textView.setTextColor(activity.batteryCharging ? Styles.brightGreen : Styles.midGreen);
                } else {
                    View batteryPillView = activity.batteryPill;
                    GradientDrawable layer = new GradientDrawable();
                    layer.setShape(GradientDrawable.RECTANGLE);
                    layer.setCornerRadius(12.0f);
                    layer.setColor(Styles.brightGreen);
                    batteryPillView.setBackground(layer);
                    TextView textView = activity.batteryPill;
                    textView.setTextColor(Color.BLACK);
                }
                activity.applyBrightness();
                activity.updateModeBadges();
                return;
            }
            case 2: {
                // Only STATE_ON starts Bluetooth. Other states, and a missing extra read as -1,
                // are ignored.
                if (intent != null && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    activity.startBridge();
                }
                return;
            }
            default: {
                String action = intent == null ? null : intent.getAction();
                if (action == null) return;
                switch (action) {
                    // Shutter button actions are never aborted, so other receivers still get them.
                    case "com.android.action.ACTION_SPRITE_BUTTON_DOWN":
                    case "com.android.action.ACTION_SPRITE_BUTTON_UP":
                    case "com.android.action.ACTION_SPRITE_BUTTON_CLICK":
                    case "com.android.action.ACTION_SPRITE_BUTTON_DOUBLE_CLICK":
                    case "com.android.action.ACTION_SPRITE_BUTTON_LONG_PRESS": {
                        // Cancels any pending back-key task and stamps the ring state with the
                        // current uptime. A ring state already marked ready is flagged cancelled.
                        activity.handler.removeCallbacks(activity.backKeyTask);
                        Long uptime = SystemClock.uptimeMillis();
                        SlotState ringState = activity.ringState;
                        ringState.lastCameraKeyAt = uptime;
                        if (ringState.pressed) ringState.cancelled = true;
                        Log.i("DeckInput", "System shutter: " + action);
                        return;
                    }
                    default:
                        // Every other action is consumed when it arrives as an ordered broadcast,
                        // so lower-priority receivers don't see it.
                        if (isOrderedBroadcast()) abortBroadcast();
                        // Back gestures are handled before the blackout check, so they still work
                        // while the screen is blacked out.
                        if (action.equals("com.android.action.ACTION_TWO_FINGER_DOUBLE_TAP") || action.equals("com.android.action.ACTION_BOLON_DOUBLE_TAP")) {
                            activity.handleBack(action);
                            return;
                        }
                        // From here on, blackout blocks input unless an exit state is pending.
                        if (activity.blackout && !activity.exitState.hasValue()) return;
                        Log.i("DeckInput", "onReceive action=" + action);
                        switch (action) {
                            case "com.android.action.ACTION_RING_PINCH": {
                                // Pinch is stricter: any blackout, pending exit or open settings
                                // menu ignores it. Otherwise one pinch does the first applicable
                                // step: hide the banner, clear a sleep request, advance the script
                                // block, or turn the page forward.
                                if (activity.blackout || activity.exitState.hasValue() || activity.settingsState.isOpen()) return;
                                if (activity.directorBanner.getVisibility() == View.VISIBLE) { activity.hideDirectorBanner(); return; }
                                if (activity.dimmed) { activity.dimmed = false; activity.updateSleepMask(); return; }
                                if (activity.presentation.scriptHidden == 0 && activity.blocks.size() > 1) {
                                    // The index wraps around, so blockIndex 2 of 3 blocks becomes
                                    // (2 + 1) % 3 = 0, shown as 1/3.
                                    activity.blockIndex = (activity.blockIndex + 1) % activity.blocks.size();
                                    activity.renderBlock();
                                    activity.updateNextCueVisibility();
                                    activity.getCueEngine();
                                    activity.showStatus("讲稿 " + (activity.blockIndex + 1) + "/" + activity.blocks.size() + "（滑动翻PPT）", 1300L);
                                    return;
                                }
                                activity.turnPage(true, SystemClock.elapsedRealtime());
                                return;
                            }
                            case "com.android.action.ACTION_BOLON_TAP":
                            case "com.android.action.ACTION_TWO_FINGER_SINGLE_TAP": {
                                if (activity.blackout && !activity.exitState.hasValue()) return;
                                // Delay the single tap so a following double tap can cancel it.
                                Handler handler = activity.handler;
                                ActivityTask singleTap = activity.singleTapTask;
                                // Removing the task first keeps only one pending single tap, with
                                // its timer restarted from the latest tap.
                                handler.removeCallbacks(singleTap);
                                handler.postDelayed(singleTap, ViewConfiguration.getDoubleTapTimeout());
                                return;
                            }
                            case "com.android.action.ACTION_TWO_FINGER_SWIPE_BACK":
                            case "com.android.action.ACTION_RING_TURN_LEFT":
                                // Backward gestures move one step back and the forward gestures
                                // below move one step forward; both pass false as the third
                                // argument.
                                activity.navigate(false, 1, false);
                                return;
                            case "com.android.action.ACTION_RING_TOUCHPAD_START":
                            case "com.android.action.ACTION_SETTINGS_KEY":
                            case "com.android.action.ACTION_AI_START":
                                // These actions are consumed but do nothing.
                                return;
                            case "com.android.action.ACTION_RING_TOUCHPAD_STOP": return;
                            case "com.android.action.ACTION_TWO_FINGER_SWIPE_FORWARD":
                            case "com.android.action.ACTION_RING_TURN_RIGHT":
                                activity.navigate(true, 1, false);
                                return;
                            default:
                                return;
                    }
                }
            }
        }
    }
}
