/*
 * Drives MainActivity under Robolectric with real key events and a paused main-looper clock,
 * checking what the HUD shows after each step. idle moves that clock forward so delayed work, such
 * as the prompt, menu, status and banner timeouts, runs in order. press sends a key-down and
 * key-up pair as one tap. Each test gets a fresh activity from start, and some tests set
 * package-visible fields directly to reach a state quickly.
 */
package com.cymezo.pptremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import app.input.DisplaySettings;
import app.input.PageState;
import app.input.SettingItem;
import app.ui.PageBlock;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs create through resume, and the window is then given focus as on a running
        // device.
        activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    }

    private void idle(long millis) {
        // Runs every task due within the given time on the main looper; anything posted with a
        // later delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void hudComesUp() {
        // With no page state received yet, the counter shows placeholders.
        assertEquals("-- / --", activity.pageView.getText().toString());
        assertEquals(View.VISIBLE, activity.scriptView.getVisibility());
        assertEquals(View.GONE, activity.settingsOverlay.getVisibility());
    }

    @Test
    public void backTwiceWithinTheWindowExits() {
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, activity.exitPrompt.getVisibility());
        assertFalse(activity.isFinishing());
        // 1000 ms later is still inside the exit window, so the second Back finishes the activity.
        idle(1000);
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitPromptCloses() {
        press(KeyEvent.KEYCODE_BACK);
        // By 5100 ms the prompt has timed out, so a Back 1000 ms later starts a new prompt instead
        // of exiting.
        idle(5100);
        assertEquals(View.GONE, activity.exitPrompt.getVisibility());
        idle(1000);
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void settingChangedInTheMenuIsSavedAndApplied() {
        press(KeyEvent.KEYCODE_ENTER);
        // Each step waits 400 ms so delayed work posted by the key can run before the next press.
        idle(400);
        assertEquals(View.VISIBLE, activity.settingsOverlay.getVisibility());
        assertEquals(SettingItem.BRIGHTNESS, activity.settingsState.item);
        press(KeyEvent.KEYCODE_ENTER);
        idle(400);
        // The change shows in the menu first; the setting itself is only written on the next
        // Enter.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("35%", activity.settingsValue.getText().toString());
        press(KeyEvent.KEYCODE_ENTER);
        idle(400);
        assertEquals(35, activity.settings.brightnessPercent);
        assertEquals(0.35F, activity.getWindow().getAttributes().screenBrightness, 0.001F);
        String saved = activity.getSharedPreferences("optical-display", Context.MODE_PRIVATE).getString("settings", "");
        // The saved string begins with the brightness, so cfg:35, confirms the new value was
        // stored, and the same value is applied as window brightness 0.35.
        assertTrue(saved, saved.startsWith("cfg:35,"));
        assertEquals(View.GONE, activity.settingsOverlay.getVisibility());
    }

    @Test
    public void cueVolumeOutlivesSavesAndRestartsWhileCueOffStaysOff() {
        activity.setCueVolume(80);
        // A save that leaves the cue engine disabled must keep the volume set just before, not
        // reset it.
        activity.saveSettings(DisplaySettings.copy(activity.settings, 0, 0, null, false, false, false, 4063), false);
        assertEquals(80, activity.settingsState.volume);
        assertFalse(activity.getCueEngine().enabled);
        // Changing the volume while cues are off must not switch them back on.
        activity.setCueVolume(60);
        assertFalse(activity.getCueEngine().enabled);
        // A second activity reads its settings afresh, so 60 here shows that the later volume was
        // stored.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(60, restarted.settingsState.volume);
    }

    @Test
    public void scriptLinesDoNotBreakInsideWordsWithApostrophesOrAccents() {
        // With 10 characters per line, "we couldn’t" (11) and "so naïveness" (12) must both wrap,
        // and the break must fall at spaces, never at the curly apostrophe or the ï.
        activity.maxChars = 10;
        activity.pageTexts.put(activity.presentation.page, "we couldn\u2019t\nso na\u00efveness");
        activity.refreshScript();
        assertEquals("we\ncouldn\u2019t\nso\nna\u00efveness", ((PageBlock) activity.blocks.get(0)).text);
    }

    @Test
    public void menuClosesAfterItsTimeout() {
        press(KeyEvent.KEYCODE_ENTER);
        idle(400);
        assertTrue(activity.settingsState.isOpen());
        // 12500 ms without a key passes the menu's idle limit, which closes it.
        idle(12500);
        assertFalse(activity.settingsState.isOpen());
        assertEquals(View.GONE, activity.settingsOverlay.getVisibility());
    }

    @Test
    public void statusTextHidesAfterItsDelay() {
        activity.showStatus("x", 1200L);
        assertEquals(View.VISIBLE, activity.taskStatusView.getVisibility());
        // 1300 ms is past the 1200 ms delay passed to showStatus.
        idle(1300);
        assertEquals(View.GONE, activity.taskStatusView.getVisibility());
    }

    @Test
    public void directorMessageChimesThenHides() {
        idle(1500);
        // The message plays a chime through the cue engine, so a track exists right away.
        activity.showDirectorMessage("hello", null);
        assertEquals(View.VISIBLE, activity.directorBanner.getVisibility());
        assertEquals("hello", activity.directorBanner.getText().toString());
        assertNotNull(activity.getCueEngine().track);
        idle(200);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // After 200 ms the chime has ended and audio focus has been given up.
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
        // The banner stays up for a while longer before it hides.
        idle(12000);
        assertEquals(View.GONE, activity.directorBanner.getVisibility());
    }

    @Test
    public void lowBatteryTurnsOnEcoAndCapsBrightness() {
        activity.baseBrightness = 1.0F;
        // Level 10 on a scale of 100 is 10%, low enough to switch on eco mode.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100);
        activity.sendBroadcast(battery);
        // Lets the broadcast be delivered on the main looper.
        idle(10);
        assertTrue(activity.isEcoActive());
        assertEquals(10, activity.batteryLevel);
        assertTrue(activity.batteryPill.getText().toString().contains("10%"));
        // Although the base brightness is full, eco caps the window at 0.38.
        assertEquals(0.38F, activity.getWindow().getAttributes().screenBrightness, 0.001F);
    }

    @Test
    public void timerCountsFromPresentationStart() {
        activity.presentation = new PageState(2, 5, 0, 0, false, false, true, 0);
        // Starting both clocks now makes the timer count from zero.
        activity.presentStartedAt = android.os.SystemClock.elapsedRealtime();
        activity.pageStartedAt = activity.presentStartedAt;
        idle(75000);
        // 75 s is one whole minute plus change, so the text must begin with 01:.
        assertTrue(activity.timerView.getText().toString(), activity.timerView.getText().toString().startsWith("01:"));
    }
}
