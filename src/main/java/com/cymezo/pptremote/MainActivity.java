package com.cymezo.pptremote;

import app.audio.AudioFocusListener;
import app.audio.ChimePlayer;
import app.audio.Profile;
import app.audio.SensorController;
import app.audio.TiltState;
import app.ble.BlePeripheral;
import app.ble.KeyValueMapper;
import app.hud.ActivityTask;
import app.hud.ActivityUpdater;
import app.hud.MainActivityTask;
import app.hud.CueSupplier;
import app.hud.EventReceiver;
import app.hud.LayoutResizeListener;
import app.hud.PageTimerTask;
import app.hud.PendingActionView;
import app.hud.SwipeGestureListener;
import app.input.BlankAction;
import app.input.Codes;
import app.input.DebounceGate;
import app.input.DisplaySettings;
import app.input.SourceIterable;
import app.input.Goto;
import app.input.MenuController;
import app.input.NoAction;
import app.input.PageState;
import app.input.Panel;
import app.input.RetryTimer;
import app.input.Save;
import app.input.SettingItem;
import app.input.SlotState;
import app.input.Volume;
import app.ui.MarkupParser;
import app.ui.PageBlock;
import app.ui.ProgressView;
import app.ui.Ranges;
import app.ui.Segment;
import app.ui.Styles;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class MainActivity extends Activity {
    public static final int STATE;
    public FrameLayout exitPrompt;
    public FrameLayout settingsOverlay;
    public TextView settingsTitle;
    public TextView settingsValue;
    public TextView settingsPreview;
    public TextView settingsHint;
    public View flashOverlay;
    public boolean flashActive;
    public ValueAnimator flashAnimator;
    public int blockIndex;
    public LinearLayout nextCueContainer;
    public boolean hintHidden;
    public int lastScriptHeight;
    public BlePeripheral bridge;
    public int lastScriptWidth;
    public GestureDetector gestureDetector;
    public float lastTextSize;
    public SensorController sensorHub;
    public Profile profile;
    public boolean blackout;
    public boolean dimmed;
    public EventReceiver dynamicReceiver;
    public boolean refreshPending;
    public LinearLayout contentContainer;
    public boolean sleeping;
    public TextView warningPill;
    public TextView statusPill;
    public boolean hasTouchKey;
    public TextView batteryPill;
    public TextView pageView;
    public boolean autoEco;
    public TextView blockIndicatorView;
    public TextView timerView;
    public boolean batteryCharging;
    public TextView clockView;
    public float batteryTemperature;
    public long lastPollMs;
    public long lastSyncMs;
    public ProgressView progressStrip;
    public PendingActionView directorBanner;
    public long lastBlankTime;
    public TextView scriptView;
    public float ambientLux;
    public TextView nextCueView;
    public boolean deviceInfoSent;
    public TextView taskStatusView;
    public boolean ringReceiverRegistered;
    public TextView modeBadgesView;
    public boolean destroyed;
    public TextView hintBanner;
    public TextView footerView;
    public Function0 directorCallback;
    public View sleepMask;
    public TextView updateBadge;
    public ValueAnimator timerAnimator;
    public long presentStartedAt;
    public long pageStartedAt;
    // Set while a redraw (ActivityTask 5) is posted, so a burst of updates posts only one.
    public boolean ignoreInput;
    public float swipeLineAccum;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Lazy cueEngineProvider;
    public String lastClockText;
    public final PageTimerTask clockTicker;
    public final HashMap pageTexts;
    public final LinkedHashSet pendingItems;
    public final DebounceGate pageGate;
    public final DebounceGate adjustGate;
    public final RetryTimer gotoThrottle;
    public final SourceIterable exitState;
    public final MenuController settingsState;
    public final SlotState ringState;
    public final Lazy prefsProvider;
    public PageState presentation;
    public DisplaySettings settings;
    public List blocks;
    public String blocksKey;
    public int maxLines;
    public int maxChars;
    public String lastSpanKey;
    public float baseBrightness;
    public long lastTouchTime;
    public long lastBackTime;
    public int batteryLevel;
    public int pendingKeyId;
    public final PageTimerTask pollTicker;
    public final ActivityTask hideBannerTask;
    public final ActivityTask backKeyTask;
    public final ActivityTask singleTapTask;
    public final ActivityTask settingsTimeoutTask;
    public final ActivityTask exitTimeoutTask;
    public final ActivityTask statusHideTask;
    public final EventReceiver bluetoothReceiver;
    public final EventReceiver batteryReceiver;
    public final EventReceiver ringReceiver;

    static {
        STATE = 0;
    }

    public MainActivity() {
        cueEngineProvider = LazyKt.lazy(new CueSupplier(0, this));
        lastClockText = "";
        clockTicker = new PageTimerTask(this, 0);
        pageTexts = new HashMap<>();
        pendingItems = new LinkedHashSet<>();
        pageGate = new DebounceGate();
        adjustGate = new DebounceGate();
        gotoThrottle = new RetryTimer();
        exitState = new SourceIterable(0);
        MenuController menu = new MenuController();
        menu.screen = Panel.CLOSED;
        menu.item = SettingItem.BRIGHTNESS;
        menu.gotoPage = 1;
        menu.volume = 50;
        menu.currentPage = 1;
        menu.returnScreen = Panel.MAIN;
        settingsState = menu;
        ringState = new SlotState();
        prefsProvider = LazyKt.lazy(new CueSupplier(1, this));
        presentation = new PageState(0, 0, 0, 0, false, false, false, 127);
        DisplaySettings initial = settings = new DisplaySettings(0, 0, null, false, false, false, 4095);
        blocks = Collections.emptyList();
        blocksKey = "";
        maxLines = 5;
        maxChars = 14;
        lastSpanKey = "";
        baseBrightness = initial.brightnessPercent / 100.0F;
        lastTouchTime = SystemClock.uptimeMillis();
        lastBackTime = -350L;
        batteryLevel = 100;
        pendingKeyId = -1;
        pollTicker = new PageTimerTask(this, 1);
        hideBannerTask = new ActivityTask(this, 7);
        backKeyTask = new ActivityTask(this, 8);
        singleTapTask = new ActivityTask(this, 9);
        settingsTimeoutTask = new ActivityTask(this, 10);
        exitTimeoutTask = new ActivityTask(this, 11);
        statusHideTask = new ActivityTask(this, 12);
        bluetoothReceiver = new EventReceiver(this, 2);
        batteryReceiver = new EventReceiver(this, 1);
        ringReceiver = new EventReceiver(this, 3);
    }

    public static final TextView createText(MainActivity activity, float textSize, int color, boolean bold) {
        TextView view = new TextView(activity);
        view.setGravity(17);
        view.setTextSize(textSize);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    // Compares a dotted version string with the bundled version 4.1.39.
    public static int compareVersion(String version) {
        List<String> parts = StringsKt.split(version, new String[]{"."}, false, 0);
        ArrayList<Integer> current = new ArrayList<>();
        for (String part : parts) {
            Integer value = StringsKt.toIntOrNull(part);
            current.add(value != null ? value : 0);
        }
        List<String> bundledParts = StringsKt.split("4.1.39", new String[]{"."}, false, 0);
        ArrayList<Integer> bundled = new ArrayList<>();
        for (String part : bundledParts) {
            Integer value = StringsKt.toIntOrNull(part);
            bundled.add(value != null ? value : 0);
        }
        int max = Math.max(current.size(), bundled.size());
        for (int index = 0; index < max; index++) {
            int left = index < current.size() ? current.get(index) : 0;
            int right = index < bundled.size() ? bundled.get(index) : 0;
            if (left != right) {
                return left > right ? 1 : -1;
            }
        }
        return 0;
    }

    public final void saveSettings(DisplaySettings config, boolean sync) {
        applyConfig(config);
        ((SharedPreferences) prefsProvider.getValue()).edit().putString("settings", settings.toConfigKey()).apply();
        if (sync) {
            if (bridge.isConnected()) {
                BlePeripheral peripheral = bridge;
                peripheral.enqueueMessage(peripheral.productCode, null);
            }
        }
    }

    public final void showStatus(String text, long autoHide) {
        Handler handler = this.handler;
        ActivityTask task = statusHideTask;
        handler.removeCallbacks(task);
        taskStatusView.setText(text);
        taskStatusView.setVisibility(0);
        updateNextCueVisibility();
        if (autoHide > 0L) {
            handler.postDelayed(task, autoHide);
        }
    }

    public final void startBridge() {
        if (checkSelfPermission("android.permission.BLUETOOTH_ADVERTISE") == 0
                && checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == 0) {
            BlePeripheral peripheral = bridge;
            if (peripheral != null) {
                peripheral.startAdvertising();
            }
        }
    }

    public final void toggleBlank() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastBlankTime < 400L) {
            return;
        }
        if (!presentation.allowsCommand("blank")) {
            return;
        }
        if (!bridge.isConnected()) {
            showStatus("", 1800L);
            return;
        }
        if (bridge.enqueueMessage("blank", null)) {
            lastBlankTime = now;
            getCueEngine();
            showStatus(presentation.blank == 1 ? "\u2600 \u5df2\u6062\u590d PPT \u753b\u9762"
                    : "", 1400L);
        }
    }

    public final void updateClock() {
        if (clockView == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        String text = String.format("", calendar.get(11), calendar.get(12));
        if (!text.equals(lastClockText)) {
            lastClockText = text;
            clockView.setText(text);
        }
    }

    public final void updateModeBadges() {
        ArrayList<String> badges = new ArrayList<>();
        if ("top".equals(settings.gazeOffset)) {
            badges.add("");
        }
        if ("bottom".equals(settings.gazeOffset)) {
            badges.add("");
        }
        if (settings.tiltAutoHide) {
            badges.add("");
        }
        if (settings.earWhisper) {
            badges.add("");
        }
        if (isEcoActive()) {
            badges.add(autoEco ? "" : "");
        }
        modeBadgesView.setText(CollectionsKt.joinToString(badges, "", "", "", -1, "...", null));
        modeBadgesView.setVisibility(badges.isEmpty() ? 8 : 0);
    }

    public final void updateSleepMask() {
        boolean masked = blackout || dimmed || sleeping;
        sleepMask.setVisibility(masked ? 0 : 8);
        applyBrightness();
        if (!masked && refreshPending && !destroyed) {
            refreshPending = false;
            refreshScript();
        }
    }

    public final void sendDeviceInfo() {
        deviceInfoSent = true;
        BlePeripheral peripheral = bridge;
        Profile device = profile;
        String resolution = device.widthPx + "" + device.heightPx;
        peripheral.enqueueMessage("dev:" + device.label + "|" + resolution + "", null);
    }

    public final void setCueVolume(int percent) {
        int volume = Ranges.clampInt(percent, 0, 100);
        settingsState.volume = volume;
        ((SharedPreferences) prefsProvider.getValue()).edit().putInt("cueVolume", volume).apply();
        getCueEngine().enabled = settings.earWhisper && volume > 0;
        getCueEngine().volume = volume * 0.3F / 100.0F;
        Log.i("", "cueVolume=" + volume + " gain=" + getCueEngine().volume);
        if (settingsState.item == SettingItem.VOLUME) {
            showStatus(volume == 0 ? "\u63d0\u793a\u97f3\u5df2\u5173\u95ed" : "" + volume + "%", 1200L);
        }
    }

    public final void applyConfig(DisplaySettings config) {
        settings = DisplaySettings.copy(config, 0, 0, null, false, false, false, 3959);
        baseBrightness = Ranges.clampUnit(config.brightnessPercent / 100.0F, 0.1F);
        setCueVolume(((SharedPreferences) prefsProvider.getValue()).getInt("cueVolume", config.cueVolumePercent));
        bridge.productCode = settings.toConfigKey();
        SensorController hub = sensorHub;
        boolean tiltEnabled = hub.tiltEnabled = config.tiltAutoHide;
        if (!tiltEnabled) {
            TiltState tilt = hub.tiltState;
            boolean wasTilted = tilt.tilted;
            tilt.tilted = false;
            tilt.tiltStartMs = 0L;
            tilt.smoothedPitch = 0.0F;
            if (wasTilted) {
                MainActivity activity = hub.activity;
                activity.handler.post(new ActivityUpdater(activity, false, 1));
            }
        }
        if (hub.running) {
            hub.refreshRegistration();
        }
        getCueEngine().enabled = config.earWhisper && settingsState.volume > 0;
        if (dynamicReceiver == null) {
            EventReceiver receiver = dynamicReceiver = new EventReceiver(this, 0);
            try {
                registerReceiver(receiver, new IntentFilter(""), 2);
            } catch (Throwable ignored) {}
        }
        scriptView.setTextSize(2, config.fontScalePercent / 100.0F * 19.5F);
        String gaze = config.gazeOffset;
        scriptView.setGravity("top".equals(gaze) ? 8388659 : "bottom".equals(gaze) ? 8388691 : 8388627);
        applyBrightness();
        updateModeBadges();
        refreshScript();
        scriptView.post(new ActivityTask(this, 3));
    }

    public final void applyBrightness() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        MenuController menu = settingsState;
        DisplaySettings editing = menu.editing;
        DisplaySettings preview;
        if (editing != null) {
            preview = MenuController.applyEdit(settings, menu.item, editing);
        } else {
            preview = null;
        }
        float brightness;
        if (preview != null) {
            brightness = preview.brightnessPercent / 100.0F;
        } else {
            brightness = baseBrightness;
        }
        // Eco mode is on when enabled in settings or when the battery is low and not charging.
        boolean eco = !((preview != null ? !preview.ecoMode : !settings.ecoMode) && (batteryLevel > 15 || batteryCharging));
        float temperature = batteryTemperature;
        float cap = Math.min(eco ? 0.38F : 1.0F,
                temperature >= 44.0F ? 0.42F : temperature >= 41.0F ? 0.58F : temperature >= 38.0F ? 0.78F : 1.0F);
        attributes.screenBrightness = !exitState.hasValue() && !menu.isOpen() && (blackout || dimmed)
                ? 0.01F : brightness > cap ? cap : brightness;
        getWindow().setAttributes(attributes);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (sleeping && event.getAction() == 0) {
            wakeScreen();
            return true;
        }
        if (event.getKeyCode() == 4) {
            if (event.getAction() == 1 && !event.isCanceled()) {
                handleBack("back-key");
            }
            return true;
        }
        int keyCode = event.getKeyCode();
        ActivityTask touchKeyTask = backKeyTask;
        SlotState ring = ringState;
        Handler handler = this.handler;
        boolean cameraKey = keyCode == 27;
        if (!cameraKey && keyCode == 82) {
            InputDevice device = event.getDevice();
            cameraKey = "pmic_pwrkey".equals(device != null ? device.getName() : null);
        }
        if (cameraKey) {
            if (event.getAction() == 0) {
                handler.removeCallbacks(touchKeyTask);
                ring.lastCameraKeyAt = SystemClock.uptimeMillis();
                if (ring.pressed) {
                    ring.cancelled = true;
                }
            }
            return super.dispatchKeyEvent(event);
        }
        if (keyCode == 80) {
            if (hasTouchKey && event.getScanCode() == 528) {
                InputDevice device = event.getDevice();
                if ("soc:touch-key".equals(device != null ? device.getName() : null)) {
                    int action = event.getAction();
                    if (action != 0) {
                        if (action == 1) {
                            boolean tap = ring.pressed && !ring.cancelled && !event.isCanceled();
                            ring.pressed = false;
                            ring.cancelled = false;
                            if (tap) {
                                handler.removeCallbacks(touchKeyTask);
                                handler.postDelayed(touchKeyTask, 140L);
                            }
                        }
                    } else if (event.getRepeatCount() == 0) {
                        long now = SystemClock.uptimeMillis();
                        if (!ring.pressed) {
                            ring.pressed = true;
                            // A press right after the camera key belongs to that gesture.
                            boolean nearCameraKey = false;
                            Long cameraAt = ring.lastCameraKeyAt;
                            if (cameraAt != null) {
                                long since = now - cameraAt;
                                if (0L <= since && since < 201L) {
                                    nearCameraKey = true;
                                }
                            }
                            ring.cancelled = nearCameraKey;
                        }
                    }
                    return true;
                }
            }
            return super.dispatchKeyEvent(event);
        }
        SourceIterable exit = exitState;
        if (keyCode == 66 || keyCode == 23) {
            if (event.getAction() == 1 && !event.isCanceled() && (!blackout || exit.hasValue())) {
                ActivityTask tapTask = singleTapTask;
                handler.removeCallbacks(tapTask);
                handler.postDelayed(tapTask, ViewConfiguration.getDoubleTapTimeout());
            }
            return true;
        }
        if (blackout && !exit.hasValue()) {
            return true;
        }
        if (event.getAction() != 0) {
            return super.dispatchKeyEvent(event);
        }
        int source;
        if (event.getDeviceId() == -1 && event.getScanCode() == 0) {
            source = 1;
        } else {
            source = 2;
        }
        Log.i("",
                "KEY down code=" + event.getKeyCode() + " scan=" + event.getScanCode() + " repeat="
                + event.getRepeatCount());
        switch (event.getKeyCode()) {
            case 83:
                return true;
            case 20:
            case 22:
            case 25:
            case 87:
            case 93:
            case 166:
            case 184:
            case 186:
            case 327:
                navigate(true, source, false);
                return true;
            case 19:
            case 21:
            case 24:
            case 88:
            case 92:
            case 167:
            case 183:
            case 185:
            case 326:
                navigate(false, source, false);
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (sleeping) {
            wakeScreen();
            return true;
        }
        lastTouchTime = SystemClock.uptimeMillis();
        return gestureDetector.onTouchEvent(event) || blackout || super.dispatchTouchEvent(event);
    }

    public final boolean dismissExitPrompt() {
        SourceIterable exit = exitState;
        if (!exit.hasValue()) {
            return false;
        }
        exit.value = null;
        handler.removeCallbacks(exitTimeoutTask);
        exitPrompt.setVisibility(8);
        contentContainer.setImportantForAccessibility(0);
        applyBrightness();
        return true;
    }

    public final void hideDirectorBanner() {
        handler.removeCallbacks(hideBannerTask);
        directorCallback = null;
        directorBanner.setVisibility(8);
    }

    public final void navigate(boolean forward, int source, boolean force) {
        if (!blackout && !exitState.hasValue()) {
            long now = SystemClock.elapsedRealtime();
            MenuController menu = settingsState;
            if (menu.isOpen() && !force) {
                if (adjustGate.allow(forward, source, now)) {
                    if (menu.isOpen()) {
                        SettingItem item = menu.item;
                        int step = 5;
                        if (item == SettingItem.GOTO && menu.screen == Panel.EDIT) {
                            int total = menu.totalPages;
                            if (total <= 0) {
                                total = 999;
                            }
                            // Page stepping speeds up while the user keeps scrolling.
                            int repeats = menu.repeatCount + 1;
                            menu.repeatCount = repeats;
                            if (repeats <= 3) {
                                step = 1;
                            } else if (repeats > 6) {
                                step = 10;
                            }
                            menu.gotoPage = Ranges.clampInt(menu.gotoPage + (!forward ? -step : step), 1, total);
                        } else if (item == SettingItem.VOLUME && menu.screen == Panel.EDIT) {
                            menu.volume = MenuController.step(menu.volume, MenuController.VOLUME_STEPS, forward);
                        } else {
                            DisplaySettings editing = menu.editing;
                            if (editing == null) {
                                List items = menu.screen.items;
                                menu.item = (SettingItem) items.get(Ranges.clampInt(items.indexOf(item) + (forward ? 1 : -1), 0, items.size() - 1));
                            } else {
                                switch (item.ordinal()) {
                                    case 0:
                                        editing = DisplaySettings.copy(editing,
                                                MenuController.step(editing.brightnessPercent, MenuController.BRIGHTNESS_STEPS, forward),
                                                0, null, false, false, false, 4094);
                                        break;
                                    case 1:
                                        editing = DisplaySettings.copy(editing, 0,
                                                MenuController.step(editing.fontScalePercent, MenuController.FONT_STEPS, forward),
                                                null, false, false, false, 4093);
                                        break;
                                    case 2:
                                        List offsets = MenuController.GAZE_OFFSETS;
                                        int offsetIndex = offsets.indexOf(editing.gazeOffset);
                                        editing = DisplaySettings.copy(editing, 0, 0,
                                                (String) offsets.get(Ranges.clampInt((offsetIndex < 0 ? 0 : offsetIndex) + (forward ? 1 : -1),
                                                0, offsets.size() - 1)), false, false, false, 4091);
                                        break;
                                    case 4:
                                        editing = DisplaySettings.copy(editing, 0, 0, null, forward, false, false, 4079);
                                        break;
                                    case 5:
                                        editing = DisplaySettings.copy(editing, 0, 0, null, false, forward, false, 4063);
                                        break;
                                    case 6:
                                        editing = DisplaySettings.copy(editing, 0, 0, null, false, false, forward, 4031);
                                        break;
                                    default:
                                        break;
                                }
                                menu.editing = editing;
                            }
                        }
                    }
                    refreshSettingsOverlay();
                }
                return;
            }
            if (dimmed) {
                dimmed = false;
                updateSleepMask();
                return;
            }
            if (!pageGate.allow(forward, source, now)) {
                return;
            }
            // Long notes are paged block by block before the slide itself is turned.
            if (presentation.scriptHidden == 0 && blocks.size() > 1) {
                if (forward && blockIndex + 1 < blocks.size()) {
                    blockIndex++;
                    renderBlock();
                    getCueEngine();
                    return;
                }
                if (!forward) {
                    int index = blockIndex;
                    if (index > 0) {
                        blockIndex = index - 1;
                        renderBlock();
                        getCueEngine();
                        return;
                    }
                }
            }
            turnPage(forward, now);
        }
    }

    public final void turnPage(boolean forward, long now) {
        if (dimmed) {
            dimmed = false;
            updateSleepMask();
        }
        String command;
        if (forward) {
            command = "next";
        } else {
            command = "prev";
        }
        if (!presentation.allowsCommand(command)) {
            return;
        }
        RetryTimer throttle = gotoThrottle;
        Long lastAt = throttle.pendingAt;
        if (lastAt != null) {
            long elapsed = now - lastAt;
            if (elapsed >= 0L && elapsed < throttle.retry) {
                return;
            }
        }
        if (!bridge.isConnected()) {
            showStatus("", 1800L);
            return;
        }
        if (bridge.enqueueMessage(command, null)) {
            throttle.pendingAt = now;
            showStatus(forward ? "\u2192 \u5df2\u7ffb\u4e0b\u4e00\u9875" : "\u2190 \u5df2\u7ffb\u4e0a\u4e00\u9875", 1200L);
        }
    }

    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public final ChimePlayer getCueEngine() {
        return (ChimePlayer) cueEngineProvider.getValue();
    }

    public final boolean isEcoActive() {
        return settings.ecoMode || autoEco;
    }

    public final void handleBack(String reason) {
        Handler handler = this.handler;
        handler.removeCallbacks(singleTapTask);
        handler.removeCallbacks(backKeyTask);
        long now = SystemClock.elapsedRealtime();
        long sinceLast = now - lastBackTime;
        if (0L <= sinceLast && sinceLast < 350L) {
            return;
        }
        lastBackTime = now;
        MenuController menu = settingsState;
        if (menu.isOpen()) {
            Panel screen = menu.screen;
            SettingItem item;
            if (screen == Panel.EDIT && (item = menu.item) == SettingItem.GOTO) {
                menu.navigate(menu.returnScreen, item);
                menu.repeatCount = 0;
            } else {
                switch (screen.ordinal()) {
                    case 0:
                    case 1:
                        menu.close();
                        break;
                    case 2:
                        menu.navigate(Panel.MAIN, SettingItem.MORE);
                        break;
                    case 3:
                        menu.navigate(Panel.MORE, SettingItem.STAGE);
                        break;
                    case 4:
                        menu.navigate(menu.returnScreen, menu.item);
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
            refreshSettingsOverlay();
        } else if (!isFinishing() && !destroyed) {
            long current = SystemClock.elapsedRealtime();
            SourceIterable exit = exitState;
            Long firstAt = (Long) exit.value;
            // 1: ask for confirmation, 2: ignore a bounce, 3: confirm exit.
            int action = 3;
            if (firstAt != null && current - firstAt < 5000L) {
                if (current - firstAt < 350L) {
                    action = 2;
                } else {
                    exit.value = null;
                }
            } else {
                exit.value = current;
                action = 1;
            }
            int ordinal = Codes.ordinalOf(action);
            ActivityTask timeoutTask = exitTimeoutTask;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        throw new NoWhenBranchMatchedException();
                    }
                    handler.removeCallbacks(timeoutTask);
                    Log.i("", "Exit confirmed: ".concat(reason));
                    finish();
                }
            } else {
                handler.removeCallbacks(timeoutTask);
                exitPrompt.setVisibility(0);
                contentContainer.setImportantForAccessibility(4);
                applyBrightness();
                handler.postDelayed(timeoutTask, 5000L);
            }
        }
    }

    public final void handleSelect() {
        if (dismissExitPrompt() || blackout) {
            return;
        }
        MenuController menu = settingsState;
        if (menu.isOpen()) {
            SettingItem selected = menu.item;
            DisplaySettings current = settings;
            NoAction none = NoAction.INSTANCE;
            BlankAction blank = BlankAction.INSTANCE;
            Object result;
            if (menu.isOpen()) {
                SettingItem item = menu.item;
                if (item == SettingItem.GOTO) {
                    if (menu.screen != Panel.STAGE) {
                        int total = menu.totalPages;
                        int page = Ranges.clampInt(menu.gotoPage, 1, total <= 0 ? 999 : total);
                        menu.close();
                        result = new Goto(page);
                    } else {
                        menu.navigate(Panel.EDIT, SettingItem.GOTO);
                        menu.gotoPage = menu.currentPage;
                        menu.repeatCount = 0;
                        result = none;
                    }
                } else if (item == SettingItem.VOLUME) {
                    Panel screen = menu.screen;
                    if (screen == Panel.EDIT) {
                        menu.close();
                        result = new Volume(menu.volume);
                    } else {
                        menu.returnScreen = screen;
                        menu.screen = Panel.EDIT;
                        result = none;
                    }
                } else {
                    DisplaySettings editing = menu.editing;
                    if (editing != null) {
                        menu.close();
                        result = new Save(editing);
                    } else {
                        switch (item.ordinal()) {
                            case 3:
                                menu.navigate(Panel.MORE, SettingItem.TILT);
                                result = none;
                                break;
                            case 7:
                                menu.navigate(Panel.STAGE, SettingItem.BLANK);
                                result = none;
                                break;
                            case 8:
                                menu.close();
                                result = blank;
                                break;
                            default:
                                menu.returnScreen = menu.screen;
                                menu.screen = Panel.EDIT;
                                menu.editing = current;
                                result = none;
                                break;
                        }
                    }
                }
            } else {
                result = none;
            }
            if (result instanceof Save) {
                saveSettings(MenuController.applyEdit(settings, selected, ((Save) result).settings), true);
                showStatus("".concat(selected.title), 1200L);
            } else if (result.equals(blank)) {
                toggleBlank();
            } else {
                boolean isGoto = result instanceof Goto;
                if (isGoto) {
                    gotoPage(((Goto) result).page);
                } else if (isGoto) {
                    gotoPage(((Goto) result).page);
                } else if (result instanceof Volume) {
                    int volume = ((Volume) result).percent;
                    setCueVolume(volume);
                    if (bridge.isConnected()) {
                        bridge.enqueueMessage("" + volume, null);
                    }
                } else if (!result.equals(none)) {
                    throw new NoWhenBranchMatchedException();
                }
            }
            refreshSettingsOverlay();
            return;
        }
        if (directorBanner.getVisibility() == 0) {
            hideDirectorBanner();
            return;
        }
        if (!hasTouchKey) {
            resetMainMode();
            return;
        }
        if (dimmed) {
            dimmed = false;
            updateSleepMask();
            return;
        }
        toggleBlank();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        new Thread(new ActivityTask(this, 1)).start();
        getWindow().addFlags(128);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        String manufacturer = Build.MANUFACTURER;
        String storedSettings = "";
        String maker = manufacturer == null ? "" : manufacturer;
        String modelName = Build.MODEL;
        String model = modelName == null ? "" : modelName;
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        String deviceName = (maker + " " + model).toLowerCase(Locale.ROOT);
        int min = Math.min(widthPixels, heightPixels);
        int max = Math.max(widthPixels, heightPixels);
        boolean isRokid = StringsKt.contains(deviceName, "rokid", false);
        // Generation 2 and 1 are the two glasses models, 0 is any other device.
        int generation;
        if (isRokid && (StringsKt.contains(deviceName, "glasses 2", false) || StringsKt.contains(deviceName, "glasses2", false)
                || StringsKt.contains(deviceName, "", false) || StringsKt.contains(deviceName, "gen2", false))
                || 460 <= max && max < 501 && 340 <= min && min < 421) {
            generation = 2;
        } else if (600 <= max && max < 661 && 460 <= min && min < 501 || isRokid) {
            generation = 1;
        } else {
            generation = 0;
        }
        String profileName = generation != 1 ? generation != 2 ? "Android \u8bbe\u5907" : "Rokid Glasses 2" : "Rokid Glasses";
        int sidePadding = generation == 2 ? 24 : 28;
        int topPadding = generation == 2 ? 12 : 16;
        profile = new Profile(generation, profileName, widthPixels, heightPixels, sidePadding, topPadding);
        float scale;
        if (generation != 1) {
            if (generation != 2) {
                scale = 1.0F;
            } else {
                scale = 1.4F;
            }
        } else {
            scale = 1.12F;
        }
        float density = displayMetrics.density;
        displayMetrics.scaledDensity = density * scale;
        Log.i("",
                "HUD type scale=" + scale + " density=" + density + " scaledDensity="
                + displayMetrics.scaledDensity + " screen=" + displayMetrics.widthPixels + ""
                + displayMetrics.heightPixels + " gen=" + generation);
        boolean touchKeyFound = false;
        if (profile.generation == 2) {
            int[] deviceIds = InputDevice.getDeviceIds();
            for (int deviceId : deviceIds) {
                InputDevice device = InputDevice.getDevice(deviceId);
                if ("soc:touch-key".equals(device != null ? device.getName() : null)) {
                    touchKeyFound = true;
                    break;
                }
            }
        }
        hasTouchKey = touchKeyFound;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(-16777216);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(1);
        content.setPadding(dp(profile.horizontalInsetDp), dp(profile.verticalInsetDp), dp(profile.horizontalInsetDp), dp(12));
        contentContainer = content;
        LinearLayout topRow = new LinearLayout(this);
        topRow.setOrientation(0);
        topRow.setGravity(16);
        TextView statusView = new TextView(this);
        statusView.setText("");
        int muted = Styles.darkGreen;
        statusView.setTextColor(muted);
        statusView.setTextSize(11.0F);
        statusView.setPadding(dp(8), dp(3), dp(8), dp(3));
        statusView.setBackground(Styles.createStrokeOrDefault(0, 3));
        statusPill = statusView;
        TextView timer = new TextView(this);
        timer.setText("");
        int secondary = Styles.midGreen;
        timer.setTextColor(secondary);
        timer.setTextSize(12.0F);
        timer.setFontFeatureSettings("");
        timer.setGravity(17);
        ViewGroup.MarginLayoutParams timerParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
        timerParams.setMarginStart(dp(6));
        timerParams.setMarginEnd(dp(6));
        timer.setLayoutParams(timerParams);
        timerView = timer;
        TextView battery = new TextView(this);
        battery.setText("");
        battery.setTextColor(secondary);
        battery.setTextSize(11.0F);
        battery.setFontFeatureSettings("");
        battery.setPadding(dp(8), dp(3), dp(8), dp(3));
        battery.setBackground(Styles.createStrokeOrDefault(0, 3));
        batteryPill = battery;
        topRow.addView(statusPill);
        topRow.addView(timerView);
        topRow.addView(batteryPill);
        LinearLayout pageRow = new LinearLayout(this);
        pageRow.setOrientation(0);
        pageRow.setGravity(16);
        LinearLayout.LayoutParams pageRowParams = new LinearLayout.LayoutParams(-1, -2);
        pageRowParams.topMargin = dp(6);
        pageRow.setLayoutParams(pageRowParams);
        TextView page = new TextView(this);
        page.setText("-- / --");
        int primary = Styles.brightGreen;
        page.setTextColor(primary);
        page.setTextSize(24.0F);
        Typeface bold = Typeface.DEFAULT_BOLD;
        page.setTypeface(bold);
        page.setFontFeatureSettings("");
        pageView = page;
        TextView blockIndicator = new TextView(this);
        blockIndicator.setText("");
        blockIndicator.setTextColor(secondary);
        blockIndicator.setTextSize(12.0F);
        blockIndicator.setGravity(8388613);
        blockIndicator.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
        blockIndicatorView = blockIndicator;
        TextView clock = new TextView(this);
        clock.setText("00:00");
        clock.setTextColor(secondary);
        clock.setTextSize(11.0F);
        clock.setFontFeatureSettings("");
        ViewGroup.MarginLayoutParams clockParams = new LinearLayout.LayoutParams(-2, -2);
        clockParams.setMarginStart(dp(8));
        clock.setLayoutParams(clockParams);
        clockView = clock;
        updateClock();
        pageRow.addView(pageView);
        pageRow.addView(blockIndicatorView);
        pageRow.addView(clockView);
        ProgressView strip = new ProgressView(this);
        LinearLayout.LayoutParams stripParams = new LinearLayout.LayoutParams(-1, dp(3));
        stripParams.topMargin = dp(5);
        stripParams.bottomMargin = dp(6);
        strip.setLayoutParams(stripParams);
        progressStrip = strip;
        PendingActionView banner = new PendingActionView(this);
        banner.setText("");
        banner.setTextColor(primary);
        banner.setTextSize(14.0F);
        banner.setTypeface(bold);
        banner.setMaxLines(2);
        banner.setPadding(dp(8), dp(4), dp(8), dp(4));
        banner.setBackground(Styles.rounded(10.0F));
        banner.setVisibility(8);
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(-1, -2);
        bannerParams.bottomMargin = dp(6);
        banner.setLayoutParams(bannerParams);
        directorBanner = banner;
        TextView script = new TextView(this);
        script.setText("");
        script.setTextColor(primary);
        script.setTextSize(22.0F);
        script.setGravity(8388627);
        script.setLineSpacing(dp(6), 1.2F);
        script.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0F));
        script.addOnLayoutChangeListener(new LayoutResizeListener(script, this));
        scriptView = script;
        TextView nextCue = new TextView(this);
        nextCue.setText("");
        nextCue.setTextColor(secondary);
        nextCue.setTextSize(12.0F);
        nextCue.setMaxLines(1);
        nextCue.setVisibility(8);
        LinearLayout.LayoutParams nextCueParams = new LinearLayout.LayoutParams(-1, -2);
        nextCueParams.topMargin = dp(4);
        nextCueParams.bottomMargin = dp(2);
        nextCue.setLayoutParams(nextCueParams);
        nextCueView = nextCue;
        TextView taskStatus = new TextView(this);
        taskStatus.setText("");
        taskStatus.setTextColor(primary);
        taskStatus.setTextSize(11.5F);
        taskStatus.setMaxLines(1);
        taskStatus.setGravity(1);
        taskStatus.setVisibility(8);
        taskStatusView = taskStatus;
        TextView modeBadges = new TextView(this);
        modeBadges.setText("");
        modeBadges.setTextColor(muted);
        modeBadges.setTextSize(10.0F);
        modeBadges.setGravity(1);
        modeBadges.setVisibility(8);
        modeBadgesView = modeBadges;
        TextView hint = new TextView(this);
        hint.setText(hasTouchKey
                ? ""
                : "\u8f7b\u70b9\u955c\u817f\u8bbe\u7f6e \u00b7 \u6ed1\u52a8\u7ffb\u9875 \u00b7 \u53cc\u51fb\u9000\u51fa");
        hint.setTextColor(muted);
        hint.setTextSize(10.5F);
        hint.setMaxLines(1);
        hint.setGravity(1);
        hintBanner = hint;
        TextView footer = new TextView(this);
        footer.setText("");
        footer.setTextColor(Styles.deepGreen);
        footer.setTextSize(9.5F);
        footer.setMaxLines(1);
        footer.setGravity(1);
        footerView = footer;
        contentContainer.addView(topRow);
        TextView warning = new TextView(this);
        warning.setText("");
        warning.setTextColor(primary);
        warning.setTextSize(12.0F);
        warning.setTypeface(bold);
        warning.setPadding(dp(8), dp(3), dp(8), dp(3));
        warning.setBackground(Styles.rounded(8.0F));
        warning.setVisibility(8);
        LinearLayout.LayoutParams warningParams = new LinearLayout.LayoutParams(-2, -2);
        warningParams.topMargin = dp(4);
        warningParams.bottomMargin = dp(2);
        warning.setLayoutParams(warningParams);
        warningPill = warning;
        contentContainer.addView(warning);
        contentContainer.addView(pageRow);
        contentContainer.addView(progressStrip);
        contentContainer.addView(directorBanner);
        contentContainer.addView(scriptView);
        FrameLayout hintArea = new FrameLayout(this);
        hintArea.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(44)));
        hintArea.addView(hintBanner, new FrameLayout.LayoutParams(-1, -2, 81));
        LinearLayout cueContainer = new LinearLayout(this);
        cueContainer.setOrientation(1);
        cueContainer.setGravity(1);
        cueContainer.setVisibility(8);
        cueContainer.addView(nextCueView);
        cueContainer.addView(taskStatusView);
        hintArea.addView(cueContainer, new FrameLayout.LayoutParams(-1, -2, 17));
        nextCueContainer = cueContainer;
        contentContainer.addView(hintArea);
        contentContainer.addView(modeBadgesView);
        contentContainer.addView(footerView);
        updateBadge = createText(this, 10.0F, primary, false);
        updateBadge.setVisibility(8);
        contentContainer.addView(updateBadge);
        root.addView(contentContainer);
        View flash = new View(this);
        flash.setBackgroundColor(primary);
        flash.setAlpha(0.0F);
        flash.setLayoutParams(new FrameLayout.LayoutParams(-1, dp(2), 48));
        flashOverlay = flash;
        root.addView(flash);
        View mask = new View(this);
        mask.setBackgroundColor(-16777216);
        mask.setVisibility(8);
        sleepMask = mask;
        root.addView(mask);
        settingsTitle = createText(this, 17.0F, secondary, true);
        settingsValue = createText(this, 25.0F, primary, true);
        TextView preview = createText(this, 19.5F, secondary, false);
        preview.setMaxLines(2);
        preview.setEllipsize(TextUtils.TruncateAt.END);
        settingsPreview = preview;
        settingsHint = createText(this, 11.0F, secondary, false);
        LinearLayout settingsCard = new LinearLayout(this);
        settingsCard.setOrientation(1);
        settingsCard.setGravity(1);
        settingsCard.setPadding(dp(10), dp(12), dp(10), dp(10));
        settingsCard.setBackground(Styles.createStroke(secondary, dp(14)));
        settingsCard.addView(settingsTitle, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(-1, -2);
        valueParams.topMargin = dp(5);
        settingsCard.addView(settingsValue, valueParams);
        settingsCard.addView(settingsPreview, new LinearLayout.LayoutParams(-1, dp(88)));
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-1, -2);
        hintParams.topMargin = dp(4);
        settingsCard.addView(settingsHint, hintParams);
        FrameLayout overlay = new FrameLayout(this);
        overlay.setVisibility(8);
        overlay.setBackgroundColor(-16777216);
        overlay.setAccessibilityLiveRegion(1);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        ViewGroup.MarginLayoutParams cardParams = new FrameLayout.LayoutParams(-1, -2, 17);
        cardParams.setMarginStart(dp(16));
        cardParams.setMarginEnd(dp(16));
        overlay.addView(settingsCard, cardParams);
        settingsOverlay = overlay;
        root.addView(overlay);
        LinearLayout exitCard = new LinearLayout(this);
        exitCard.setOrientation(1);
        exitCard.setGravity(17);
        exitCard.setPadding(dp(18), dp(20), dp(18), dp(20));
        exitCard.setBackground(Styles.createStroke(secondary, dp(14)));
        TextView exitTitle = new TextView(this);
        exitTitle.setText("\u9000\u51fa\u63d0\u8bcd\u7ffb\u9875\u5668\uff1f");
        exitTitle.setGravity(17);
        exitTitle.setTextSize(22.0F);
        exitTitle.setTypeface(bold);
        exitTitle.setTextColor(primary);
        exitCard.addView(exitTitle);
        TextView exitHint = new TextView(this);
        exitHint.setText("");
        exitHint.setGravity(17);
        exitHint.setTextSize(16.0F);
        exitHint.setTextColor(secondary);
        exitHint.setPadding(0, dp(9), 0, 0);
        exitCard.addView(exitHint);
        FrameLayout exitLayer = new FrameLayout(this);
        exitLayer.setBackgroundColor(-16777216);
        exitLayer.setVisibility(8);
        exitLayer.setAccessibilityLiveRegion(1);
        exitLayer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        exitLayer.addView(exitCard, new FrameLayout.LayoutParams(-2, -2, 17));
        exitPrompt = exitLayer;
        root.addView(exitLayer);
        setContentView(root);
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this));
        IntentFilter bluetoothFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
        IntentFilter batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(bluetoothReceiver, bluetoothFilter, 4);
            registerReceiver(batteryReceiver, batteryFilter, 4);
        } else {
            registerReceiver(bluetoothReceiver, bluetoothFilter);
            registerReceiver(batteryReceiver, batteryFilter);
        }
        registerRingReceiver();
        sensorHub = new SensorController(this, this);
        bridge = new BlePeripheral(this, this);
        SharedPreferences prefs = (SharedPreferences) prefsProvider.getValue();
        String saved = prefs.getString("settings", "");
        if (saved != null) {
            storedSettings = saved;
        }
        // Stored format: cfg:<brightness>,<font scale>,<gaze code>,<three 0/1 flags>
        DisplaySettings parsed = null;
        if (storedSettings.startsWith("cfg:")) {
            List<String> parts = StringsKt.split(StringsKt.removePrefix(storedSettings, "cfg:"), new char[]{','}, false, 0);
            if (parts.size() == 4) {
                Integer brightness = StringsKt.toIntOrNull(parts.get(0));
                if (brightness != null && 10 <= brightness && brightness < 101) {
                    Integer fontScale = StringsKt.toIntOrNull(parts.get(1));
                    if (fontScale != null && 80 <= fontScale && fontScale < 141) {
                        String code = parts.get(2);
                        int hashCode = code.hashCode();
                        String gaze = null;
                        if (hashCode == 98) {
                            if (code.equals("")) {
                                gaze = "bottom";
                            }
                        } else if (hashCode == 99) {
                            if (code.equals("")) {
                                gaze = "center";
                            }
                        } else if (hashCode == 116) {
                            if (code.equals("")) {
                                gaze = "top";
                            }
                        }
                        if (gaze != null) {
                            String flags = parts.get(3);
                            if (flags.length() == 3) {
                                boolean valid = true;
                                for (int index = 0; index < flags.length(); index++) {
                                    char flag = flags.charAt(index);
                                    if (flag != '0' && flag != '1') {
                                        valid = false;
                                        break;
                                    }
                                }
                                if (valid) {
                                    parsed = new DisplaySettings(brightness, fontScale, gaze, flags.charAt(0) == '1',
                                            flags.charAt(1) == '1', flags.charAt(2) == '1', 3976);
                                }
                            }
                        }
                    }
                }
            }
        }
        applyConfig(parsed == null ? settings : parsed);
        setCueVolume(prefs.getInt("cueVolume", 50));
        List<String> permissions = Arrays.asList("android.permission.BLUETOOTH_ADVERTISE",
                "android.permission.BLUETOOTH_CONNECT");
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != 0) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), 1001);
        } else {
            startBridge();
        }
        Handler handler = this.handler;
        handler.post(pollTicker);
        handler.post(clockTicker);
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        SensorController hub = sensorHub;
        if (hub != null) {
            hub.stop();
        }
        EventReceiver receiver = dynamicReceiver;
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Throwable ignored) {}
        }
        dynamicReceiver = null;
        ChimePlayer chime = getCueEngine();
        chime.handler.removeCallbacksAndMessages(null);
        try {
            AudioTrack track = chime.track;
            if (track != null) {
                track.stop();
            }
            AudioTrack releasable = chime.track;
            if (releasable != null) {
                releasable.release();
            }
        } catch (Throwable ignored) {}
        chime.track = null;
        BlePeripheral peripheral = bridge;
        if (peripheral != null) {
            peripheral.close();
        }
        try {
            unregisterReceiver(bluetoothReceiver);
        } catch (Throwable ignored) {}
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Throwable ignored) {}
        if (ringReceiverRegistered) {
            try {
                unregisterReceiver(ringReceiver);
            } catch (Throwable ignored) {}
            ringReceiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        if (!blackout && !exitState.hasValue()) {
            if (event.getAction() == 8) {
                float delta = event.getAxisValue(9);
                float horizontal = event.getAxisValue(10);
                if (Math.abs(horizontal) > Math.abs(delta)) {
                    delta = horizontal;
                }
                if (Math.abs(delta) > 0.05F) {
                    Log.i("", "onGenericMotionEvent scroll delta=" + delta);
                    navigate(delta > 0.0F, 1, false);
                    return true;
                }
            }
            return super.onGenericMotionEvent(event);
        }
        return true;
    }

    @Override
    public final void onPause() {
        Handler handler = this.handler;
        handler.removeCallbacks(singleTapTask);
        handler.removeCallbacks(backKeyTask);
        SlotState ring = ringState;
        ring.pressed = false;
        ring.cancelled = false;
        ring.lastCameraKeyAt = null;
        MenuController menu = settingsState;
        if (menu.isOpen()) {
            menu.close();
            refreshSettingsOverlay();
        }
        dismissExitPrompt();
        hideDirectorBanner();
        if (ringReceiverRegistered) {
            try {
                unregisterReceiver(ringReceiver);
            } catch (Throwable ignored) {}
            ringReceiverRegistered = false;
        }
        sensorHub.stop();
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            startBridge();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        registerRingReceiver();
        SensorController hub = sensorHub;
        if (!hub.running && hub.sensorManager != null) {
            hub.running = true;
            hub.refreshRegistration();
        }
        startBridge();
    }

    public final void gotoPage(int page) {
        if (!bridge.isConnected()) {
            showStatus("\u8fd8\u6ca1\u8fde\u4e0a\u7535\u8111\uff0c\u8df3\u4e0d\u4e86\u9875", 1800L);
            return;
        }
        if (bridge.enqueueMessage("goto:" + page, null)) {
            getCueEngine();
            showStatus("" + page + "", 1500L);
            gotoThrottle.pendingAt = SystemClock.elapsedRealtime();
        } else {
            showStatus("\u8df3\u9875\u6ca1\u53d1\u51fa\u53bb\uff0c\u518d\u8bd5\u4e00\u6b21", 1500L);
        }
    }

    public final void wakeScreen() {
        lastTouchTime = SystemClock.uptimeMillis();
        if (sleeping) {
            sleeping = false;
            updateSleepMask();
        }
    }

    public final void showDirectorMessage(String message, Function0 callback) {
        if (destroyed) {
            return;
        }
        hideDirectorBanner();
        if (StringsKt.isBlank(message)) {
            if (callback != null) {
                callback.invoke();
            }
            return;
        }
        directorCallback = callback;
        directorBanner.setText("".concat(message));
        directorBanner.setVisibility(0);
        ChimePlayer chime = getCueEngine();
        if (chime.enabled) {
            long now = System.currentTimeMillis();
            if (now - chime.lastCueMs >= 1200L) {
                chime.lastCueMs = now;
                Log.i("", "cue message doorbell");
                CueSupplier playChime = new CueSupplier(2, chime);
                if (chime.audioManager == null) {
                    Context context = chime.context;
                    if (context != null) {
                        Object service = context.getSystemService("audio");
                        chime.audioManager = service instanceof AudioManager ? (AudioManager) service : null;
                    }
                }
                AudioManager audioManager = chime.audioManager;
                AudioFocusListener focusListener = new AudioFocusListener();
                if (audioManager != null) {
                    try {
                        audioManager.requestAudioFocus(focusListener, 3, 3);
                    } catch (Throwable ignored) {}
                }
                playChime.invoke();
                chime.handler.postDelayed(new MainActivityTask(chime, audioManager, focusListener, 3), 120L);
            }
        }
        handler.postDelayed(hideBannerTask, 12000L);
    }

    public final void setStatus(boolean connected, String label) {
        wakeScreen();
        if (destroyed) {
            return;
        }
        statusPill.setText((connected ? "" : "").concat(label));
        statusPill.setTextColor(connected ? Styles.brightGreen : Styles.darkGreen);
        statusPill.setBackground(Styles.createStrokeOrDefault(connected ? Styles.brightGreen : Styles.darkGreen, 2));
        if (connected) {
            hintBanner.animate().alpha(0.0F).setDuration(350L).setStartDelay(3500L).withEndAction(new ActivityTask(this, 13)).start();
            handler.postDelayed(new ActivityTask(this, 0), 1600L);
        } else {
            deviceInfoSent = false;
            hideDirectorBanner();
            hintBanner.animate().cancel();
            hintBanner.setVisibility(0);
            hintBanner.setAlpha(0.85F);
        }
    }

    public final void resetMainMode() {
        if (!dismissExitPrompt() && !blackout && hasWindowFocus() && !isFinishing()) {
            MenuController menu = settingsState;
            if (!menu.isOpen()) {
                menu.navigate(Panel.MAIN, SettingItem.BRIGHTNESS);
            }
            refreshSettingsOverlay();
        }
    }

    public final void fitScript(boolean force) {
        TextView view = scriptView;
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (height > 0 && width > 0) {
            float textSize = view.getTextSize();
            boolean sizeChanged = Math.abs(textSize - lastTextSize) >= 0.5F;
            if (!force && !sizeChanged) {
                int lastHeight = lastScriptHeight;
                if (lastHeight > 0 && Math.abs(height - lastHeight) < dp(24) && Math.abs(width - lastScriptWidth) < dp(12)) {
                    return;
                }
            }
            lastScriptHeight = height;
            lastScriptWidth = width;
            lastTextSize = textSize;
            float lineHeight = 1.2F * textSize + dp(6);
            if (lineHeight < 1.0F) {
                lineHeight = 1.0F;
            }
            String text = (String) pageTexts.get(presentation.page);
            if (text == null) {
                text = "";
            }
            String sample = StringsKt.take(StringsKt.isBlank(text) ? "" : text, 120);
            float charWidth = view.getPaint().measureText(sample) / sample.length();
            float safeCharWidth = !(charWidth < 1.0F) ? charWidth : 1.0F;
            int lines = Ranges.clampInt((int) (height / lineHeight), 2, 9);
            int chars = Ranges.clampInt((int) (width / safeCharWidth) - 1, 8, 34);
            if (lines != maxLines || chars != maxChars || force) {
                maxLines = lines;
                maxChars = chars;
                lastSpanKey = "";
                Log.i("",
                        "adaptive lines=" + lines + " chars=" + chars + " textPx=" + textSize + " area=" + width + "" + height);
                refreshScript();
            }
        }
    }

    public final void updateNextCueVisibility() {
        View container = nextCueContainer;
        if (container == null) {
            return;
        }
        boolean visible = nextCueView.getVisibility() == 0 || taskStatusView.getVisibility() == 0;
        container.setVisibility(visible ? 0 : 8);
        if (visible) {
            if (!hintHidden) {
                if (hintBanner.getVisibility() == 0) {
                    hintBanner.setVisibility(4);
                    hintHidden = true;
                }
            }
        } else if (hintHidden) {
            hintBanner.setVisibility(0);
            hintHidden = false;
        }
    }

    public final void registerRingReceiver() {
        if (ringReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.setPriority(10000);
        filter.addAction("com.android.action.ACTION_RING_TURN_RIGHT");
        filter.addAction("com.android.action.ACTION_RING_TURN_LEFT");
        filter.addAction("com.android.action.ACTION_RING_PINCH");
        filter.addAction("com.android.action.ACTION_SPRITE_BUTTON_DOWN");
        filter.addAction("com.android.action.ACTION_SPRITE_BUTTON_UP");
        filter.addAction("com.android.action.ACTION_RING_TOUCHPAD_START");
        filter.addAction("com.android.action.ACTION_RING_TOUCHPAD_STOP");
        filter.addAction("com.android.action.ACTION_SPRITE_BUTTON_CLICK");
        filter.addAction("com.android.action.ACTION_SPRITE_BUTTON_DOUBLE_CLICK");
        filter.addAction("com.android.action.ACTION_SPRITE_BUTTON_LONG_PRESS");
        filter.addAction("com.android.action.ACTION_TWO_FINGER_SINGLE_TAP");
        filter.addAction("com.android.action.ACTION_TWO_FINGER_DOUBLE_TAP");
        filter.addAction("com.android.action.ACTION_TWO_FINGER_SWIPE_FORWARD");
        filter.addAction("com.android.action.ACTION_TWO_FINGER_SWIPE_BACK");
        filter.addAction("com.android.action.ACTION_BOLON_TAP");
        filter.addAction("com.android.action.ACTION_BOLON_DOUBLE_TAP");
        filter.addAction("com.android.action.ACTION_AI_START");
        filter.addAction("com.android.action.ACTION_SETTINGS_KEY");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(ringReceiver, filter, 2);
        } else {
            registerReceiver(ringReceiver, filter);
        }
        ringReceiverRegistered = true;
        Log.i("", "Registered Rokid Ring & Temple broadcast receiver (priority=10000)");
    }

    public final void refreshScript() {
        if (!blackout && !dimmed && !sleeping || exitState.hasValue() || settingsState.isOpen()) {
            refreshPending = false;
            ProgressView strip = progressStrip;
            PageState state = presentation;
            int currentPage = state.page;
            int totalPages = state.total;
            strip.progress = totalPages > 0 ? Ranges.clampUnit((float) currentPage / totalPages, 0.0F) : 0.0F;
            strip.invalidate();
            int lineWidth = 8;
            if (presentation.isPaused) {
                pageView.setText("");
                pageView.setBackground(Styles.rounded(10.0F));
                pageView.setTextColor(Styles.brightGreen);
                blockIndicatorView.setText("");
                nextCueView.setText("");
                nextCueView.setVisibility(8);
                updateNextCueVisibility();
                scriptView.setText("\u6f14\u793a\u5df2\u4ece\u7535\u8111\u6682\u505c");
                return;
            }
            pageView.setBackground(null);
            pageView.setTextColor(Styles.brightGreen);
            PageState pageState = presentation;
            pageView.setText(pageState.isEnded ? ""
                    : pageState.total > 0
                    ? String.format("", pageState.page, presentation.total) : "-- / --");
            PageState shown = presentation;
            if (shown.isEnded) {
                blockIndicatorView.setText("");
                nextCueView.setText("");
                nextCueView.setVisibility(8);
                updateNextCueVisibility();
                scriptView.setText("\u6f14\u793a\u5df2\u5230\u6700\u540e\u4e00\u9875\n\u5411\u540e\u6ed1\u52a8\u53ef\u8fd4\u56de\u672b\u9875");
                return;
            }
            if (shown.scriptHidden == 1) {
                blockIndicatorView.setText("");
                nextCueView.setText("");
                nextCueView.setVisibility(8);
                updateNextCueVisibility();
                scriptView.setText("");
                return;
            }
            int charsNow = maxChars;
            int linesNow = maxLines;
            HashMap texts = pageTexts;
            int page = shown.page;
            String pageText = (String) texts.get(page);
            String key = page + "|" + charsNow + "|" + linesNow + "|" + (pageText != null ? pageText.length() : 0);
            if (!key.equals(blocksKey)) {
                String raw = (String) texts.get(presentation.page);
                String source = raw == null ? "" : raw;
                int lineChars = maxChars;
                int lines = maxLines;
                String normalized = StringsKt.trim((CharSequence) source.replace("\r\n", "\n")).toString();
                List result;
                if (normalized.length() != 0) {
                    if (lineChars >= 8) {
                        lineWidth = lineChars;
                    }
                    if (lines < 2) {
                        lines = 2;
                    }
                    // Consecutive blocks repeat one line so the reader keeps context.
                    int overlap = Ranges.clampInt(1, 0, lines - 1);
                    int advance = lines - overlap;
                    if (advance < 1) {
                        advance = 1;
                    }
                    ArrayList wrapped = new ArrayList<>();
                    int offset = 0;
                    for (String paragraph : StringsKt.split(normalized, new char[]{}, false, 0)) {
                        if (paragraph.length() == 0) {
                            wrapped.add(new Pair<>(offset, ""));
                        } else {
                            List pieces;
                            if (paragraph.length() != 0) {
                                ArrayList<String> out = new ArrayList<>();
                                pieces = out;
                                int length = paragraph.length();
                                int start = 0;
                                while (start < length) {
                                    while (start < length && paragraph.charAt(start) == ' ') {
                                        start++;
                                    }
                                    if (start >= length) {
                                        break;
                                    }
                                    int end = start + lineWidth;
                                    if (end > length) {
                                        end = length;
                                    }
                                    // Prefer to break shortly after a break character or a space.
                                    if (end < length) {
                                        int lookBack = Math.min(6, lineWidth / 2);
                                        int cut = end;
                                        while (true) {
                                            int minCut = start + 1;
                                            if (cut > minCut && cut >= end - lookBack) {
                                                char ch = paragraph.charAt(cut - 1);
                                                if (!StringsKt.contains("", ch, false) && ch != ' ') {
                                                    cut--;
                                                    continue;
                                                }
                                            } else {
                                                cut = -1;
                                            }
                                            if (cut > minCut) {
                                                end = cut;
                                            }
                                            break;
                                        }
                                    }
                                    // Do not split inside a word.
                                    if (end < length) {
                                        int cut = end;
                                        int minCut;
                                        while (true) {
                                            minCut = start + 1;
                                            if (cut <= minCut || !Ranges.isWordChar(paragraph.charAt(cut - 1)) || !Ranges.isWordChar(paragraph.charAt(cut))) {
                                                break;
                                            }
                                            cut--;
                                        }
                                        if (cut > minCut) {
                                            end = cut;
                                        }
                                    }
                                    // Avoid leaving a one or two character fragment at the start of the next line.
                                    if (end < length && paragraph.charAt(end - 1) == ' ') {
                                        int run = 0;
                                        while (true) {
                                            int next = end + run;
                                            if (next >= length || paragraph.charAt(next) == ' '
                                                    || StringsKt.contains("", paragraph.charAt(next), false)) {
                                                break;
                                            }
                                            run++;
                                        }
                                        if (1 <= run && run < 3) {
                                            int space = paragraph.lastIndexOf(' ', end - 2);
                                            if (space > start) {
                                                end = space + 1;
                                            }
                                        }
                                    }
                                    for (; end < length && StringsKt.contains("", paragraph.charAt(end), false); end++) {}
                                    for (; end > start + 1 && StringsKt.contains("", paragraph.charAt(end - 1), false); end--) {}
                                    String piece = paragraph.substring(start, end);
                                    int space;
                                    if (end < length && Ranges.isWordChar(paragraph.charAt(end - 1)) && Ranges.isWordChar(paragraph.charAt(end))
                                            && (space = piece.lastIndexOf(' ')) > 0) {
                                        piece = piece.substring(0, space);
                                        start = piece.length() + start;
                                    } else {
                                        start = end;
                                    }
                                    out.add(StringsKt.trimEnd((CharSequence) piece).toString());
                                }
                                if (out.isEmpty()) {
                                    pieces = Collections.singletonList("");
                                }
                            } else {
                                pieces = Collections.singletonList("");
                            }
                            int consumed = 0;
                            for (String piece : (List<String>) pieces) {
                                wrapped.add(new Pair<>(offset + consumed, piece));
                                for (consumed = piece.length() + consumed; consumed < paragraph.length() && paragraph.charAt(consumed) == ' '; consumed++) {}
                            }
                        }
                        offset += paragraph.length() + 1;
                    }
                    ArrayList chunks = new ArrayList<>();
                    int from = 0;
                    while (from < wrapped.size()) {
                        int to = from + lines;
                        int size = wrapped.size();
                        if (to > size) {
                            to = size;
                        }
                        // Move a very short last line into the next block.
                        if (to < wrapped.size()) {
                            int last = to - 1;
                            if (last > from + 1) {
                                int lastLength = ((String) ((Pair) wrapped.get(last)).getSecond()).length();
                                int minLength = lineWidth / 3;
                                if (minLength < 3) {
                                    minLength = 3;
                                }
                                if (lastLength < minLength) {
                                    to--;
                                }
                            }
                        }
                        chunks.add(wrapped.subList(from, to));
                        if (to >= wrapped.size()) {
                            break;
                        }
                        from = Math.max(from + advance, to - overlap);
                        if (from >= wrapped.size()) {
                            break;
                        }
                    }
                    int count = chunks.size();
                    if (count < 1) {
                        count = 1;
                    }
                    ArrayList built = new ArrayList<>(chunks.size());
                    int index = 0;
                    for (Object chunk : chunks) {
                        List chunkLines = (List) chunk;
                        if (chunkLines.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        int blockStart = ((Number) ((Pair) chunkLines.get(0)).getFirst()).intValue();
                        String blockText = CollectionsKt.joinToString(chunkLines, "\n", "", "", -1, "...", new KeyValueMapper(3));
                        built.add(new PageBlock(index, count, blockText, blockStart, blockText.length() + blockStart, index > 0 && overlap > 0));
                        index++;
                    }
                    result = built;
                } else {
                    result = Collections.singletonList(new PageBlock(0, 1,
                            "\uff08\u672c\u9875\u65e0\u8bb2\u7a3f\u5907\u6ce8\uff09", 0, 0, false));
                }
                blocks = result;
                blocksKey = key;
            }
            int index = blockIndex;
            int lastIndex = blocks.size() - 1;
            blockIndex = Ranges.clampInt(index, 0, lastIndex < 0 ? 0 : lastIndex);
            renderBlock();
            return;
        }
        refreshPending = true;
    }

    public final void refreshSettingsOverlay() {
        Handler handler = this.handler;
        ActivityTask timeoutTask = settingsTimeoutTask;
        handler.removeCallbacks(timeoutTask);
        PageState state = presentation;
        int page = state.page;
        MenuController menu = settingsState;
        menu.currentPage = page < 1 ? 1 : page;
        int total = state.total;
        menu.totalPages = total < 0 ? 0 : total;
        settingsOverlay.setVisibility(menu.isOpen() ? 0 : 8);
        contentContainer.setImportantForAccessibility(menu.isOpen() ? 4 : 0);
        applyBrightness();
        if (!menu.isOpen()) {
            directorBanner.invalidate();
            return;
        }
        handler.postDelayed(timeoutTask, 12000L);
        PageState current = presentation;
        int currentPage = current.page;
        menu.currentPage = currentPage < 1 ? 1 : currentPage;
        int currentTotal = current.total;
        menu.totalPages = currentTotal < 0 ? 0 : currentTotal;
        SettingItem item = menu.item;
        DisplaySettings editing = menu.editing;
        DisplaySettings preview = settings;
        if (editing != null) {
            preview = MenuController.applyEdit(preview, item, editing);
        }
        int screenOrdinal = menu.screen.ordinal();
        settingsTitle.setText(screenOrdinal != 1
                ? screenOrdinal != 2 ? screenOrdinal != 3 ? item.title : "" : ""
                : "");
        int itemOrdinal = menu.item.ordinal();
        String value;
        if (itemOrdinal != 0) {
            if (itemOrdinal != 1) {
                if (itemOrdinal != 2) {
                    value = "";
                    if (itemOrdinal != 4) {
                        if (itemOrdinal != 5) {
                            if (itemOrdinal != 6) {
                                if (itemOrdinal != 9) {
                                    if (itemOrdinal != 10) {
                                        value = "";
                                    } else {
                                        int volume = menu.volume;
                                        value = volume <= 0 ? "" : volume + "%";
                                    }
                                } else {
                                    value = menu.gotoLabel();
                                }
                            } else if (preview.ecoMode) {
                                value = "";
                            }
                        } else if (preview.earWhisper) {
                            value = "";
                        }
                    } else if (preview.tiltAutoHide) {
                        value = "";
                    }
                } else {
                    String gaze = preview.gazeOffset;
                    value = "top".equals(gaze) ? "" : "bottom".equals(gaze) ? "" : "";
                }
            } else {
                value = preview.fontScalePercent + "%";
            }
        } else {
            value = preview.brightnessPercent + "%";
        }
        Panel screen = menu.screen;
        boolean editingGoto = screen == Panel.EDIT && item == SettingItem.GOTO;
        String valueText;
        if (editingGoto) {
            valueText = "" + menu.gotoLabel() + "";
        } else if (menu.item == SettingItem.VOLUME && screen == Panel.EDIT) {
            int volume = menu.volume;
            valueText = "" + (volume <= 0 ? "" : volume + "%") + "";
        } else if (editing != null) {
            valueText = "" + value + "";
        } else {
            List<String> candidates = Arrays.asList(item.title, value);
            ArrayList<String> parts = new ArrayList<>();
            for (String candidate : candidates) {
                if (candidate.length() > 0) {
                    parts.add(candidate);
                }
            }
            valueText = CollectionsKt.joinToString(parts, "  ", "", "", -1, "...", null);
        }
        settingsValue.setText(valueText);
        settingsHint.setText(editingGoto
                ? "\u6ed1\u52a8\u627e\u9875 \u00b7 \u5355\u51fb\u8df3\u8fc7\u53bb \u00b7 \u53cc\u51fb\u53d6\u6d88"
                : editing != null
                ? ""
                : "");
        settingsPreview.setVisibility(editing != null && !editingGoto ? 0 : 4);
        if (editing != null) {
            settingsPreview.setTextSize(2, preview.fontScalePercent * 19.5F / 100.0F);
            String gaze = preview.gazeOffset;
            settingsPreview.setGravity(("top".equals(gaze) ? 48 : "bottom".equals(gaze) ? 80 : 16) | 1);
            String text = (String) pageTexts.get(presentation.page);
            String firstLine = null;
            for (String line : StringsKt.lines(text == null ? "" : text)) {
                if (!StringsKt.isBlank(line)) {
                    firstLine = line;
                    break;
                }
            }
            settingsPreview.setText(firstLine != null ? StringsKt.take(firstLine, 28) : "\u8fd9\u662f\u4e00\u884c\u63d0\u8bcd\u9884\u89c8");
        }
    }

    public final void renderBlock() {
        List list = blocks;
        int index = blockIndex;
        PageBlock block = (PageBlock) (index >= 0 && index < list.size() ? list.get(index) : null);
        if (block == null) {
            return;
        }
        int position = block.index;
        int count = block.totalBlocks;
        blockIndicatorView.setText(count > 1 ? "" + (position + 1) + "/" + count : "");
        // On the last block, preview the first line of the next slide's notes.
        String nextCue;
        if (position == count - 1) {
            int page = presentation.page;
            if (page > 0) {
                String nextText = (String) pageTexts.get(page + 1);
                nextCue = null;
                if (nextText != null) {
                    String trimmed = StringsKt.trim((CharSequence) nextText).toString();
                    String firstLine = null;
                    for (String line : StringsKt.lines(trimmed)) {
                        if (!StringsKt.isBlank(line)) {
                            firstLine = line;
                            break;
                        }
                    }
                    if (firstLine != null) {
                        nextCue = StringsKt.take(firstLine.replace("**", ""), 16);
                    }
                }
                if (nextCue == null) {
                    nextCue = "";
                }
            } else {
                nextCue = "";
            }
        } else {
            nextCue = "";
        }
        if (nextCue.length() > 0) {
            nextCueView.setText("".concat(nextCue));
            nextCueView.setVisibility(0);
        } else {
            nextCueView.setText("");
            nextCueView.setVisibility(8);
        }
        updateNextCueVisibility();
        int page = presentation.page;
        int current = blockIndex;
        String text = block.text;
        String key = page + "|" + current + "|" + text;
        if (key.equals(lastSpanKey)) {
            return;
        }
        lastSpanKey = key;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        List<String> lines = StringsKt.split(text, new char[]{}, false, 0);
        boolean continued = block.hasContextLeadLine;
        // In a continued block the first line repeats the previous block and the second one is new.
        int emphasisLine = continued && lines.size() > 1 ? 1 : -1;
        int lineIndex = 0;
        for (String line : lines) {
            if (lineIndex > 0) {
                builder.append('\n');
            }
            boolean repeatedLine = continued && lineIndex == 0;
            boolean emphasize = lineIndex == emphasisLine;
            if (repeatedLine) {
                String plain = CollectionsKt.joinToString(MarkupParser.parse(line), "", "", "", -1, "...", new KeyValueMapper(2));
                int start = builder.length();
                builder.append(plain);
                builder.setSpan(new ForegroundColorSpan(Styles.deepGreen), start, builder.length(), 33);
            } else {
                if (emphasize) {
                    int start = builder.length();
                    builder.append("");
                    builder.setSpan(new ForegroundColorSpan(Styles.brightGreen), start, builder.length(), 33);
                    builder.setSpan(new StyleSpan(1), start, builder.length(), 33);
                }
                for (Segment segment : (List<Segment>) MarkupParser.parse(line)) {
                    int start = builder.length();
                    builder.append(segment.text);
                    int end = builder.length();
                    int kind = Codes.ordinalOf(segment.kind);
                    if (kind != 0) {
                        if (kind != 1) {
                            if (kind != 2) {
                                throw new NoWhenBranchMatchedException();
                            }
                            builder.setSpan(new ForegroundColorSpan(Styles.brightGreen), start, end, 33);
                            builder.setSpan(new StyleSpan(1), start, end, 33);
                            continue;
                        }
                        builder.setSpan(new BackgroundColorSpan(Styles.brightGreen), start, end, 33);
                        builder.setSpan(new ForegroundColorSpan(-16777216), start, end, 33);
                        builder.setSpan(new StyleSpan(1), start, end, 33);
                        continue;
                    }
                    if (emphasize) {
                        builder.setSpan(new ForegroundColorSpan(Styles.brightGreen), start, end, 33);
                        builder.setSpan(new StyleSpan(1), start, end, 33);
                        continue;
                    }
                    if (continued) {
                        builder.setSpan(new ForegroundColorSpan(Styles.midGreen), start, end, 33);
                    }
                }
            }
            lineIndex++;
        }
        scriptView.animate().cancel();
        scriptView.setAlpha(1.0F);
        scriptView.setText(builder);
    }
}
