/*
 * The activity's deferred jobs, posted on its handler (code 1 runs on a thread of its own) and
 * picked by code: 0 device info after connecting, 1 start-up preloading, 2 end of the timer flash,
 * 3 and 6 script fitting, 4 end of the page pulse, 5 redraw after new page state or text, 7 hide
 * the director banner, 8 touch-key tap, 9 single tap, 10 settings timeout, 11 exit prompt
 * timeout, 12 hide the status text, 13 end of the hint fade.
 */
package app.hud;

import android.view.View;

import com.cymezo.pptremote.MainActivity;

public final class ActivityTask implements Runnable {
    public final MainActivity activity;
    public final int code;

    public ActivityTask(MainActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override public final void run() {
        MainActivity activity = this.activity;
        switch (code) {
            case 0:
                // Sent once per connection, unless settings from the PC already triggered it.
                if (!activity.destroyed && !activity.deviceInfoSent && activity.bridge.isConnected()) {
                    activity.sendDeviceInfo();
                }
                return;
            case 1:
                // Reads the preferences and builds the cue engine before the main thread needs them.
                activity.prefsProvider.getValue();
                activity.getCueEngine();
                return;
            case 2:
                activity.timerView.animate().alpha(1.0F).setDuration(250L);
                return;
            case 3:
                activity.fitScript(true);
                return;
            case 4:
                activity.flashOverlay.animate().alpha(0.0F).setDuration(450L);
                return;
            case 5:
                activity.ignoreInput = false;
                if (!activity.destroyed) {
                    activity.refreshScript();
                    if (activity.settingsState.isOpen()) {
                        activity.refreshSettingsOverlay();
                    }
                }
                return;
            case 6:
                activity.fitScript(false);
                return;
            case 7:
                activity.hideDirectorBanner();
                return;
            case 8:
                // The temple's touch key opens the settings menu.
                activity.resetMainMode();
                return;
            case 9:
                activity.handleSelect();
                return;
            case 10:
                activity.settingsState.close();
                activity.refreshSettingsOverlay();
                return;
            case 11:
                activity.dismissExitPrompt();
                return;
            case 12:
                activity.taskStatusView.setVisibility(View.GONE);
                activity.updateNextCueVisibility();
                return;
            default:
                activity.hintBanner.setVisibility(View.GONE);
                return;
        }
    }
}
