/*
 * Holds the settings menu state: the shown panel, the focused item, the settings being edited,
 * page numbers and a return panel, plus fixed step lists. navigate switches panel and focus and
 * always discards the pending edit, and close is navigate to CLOSED with BRIGHTNESS focused. Two
 * static helpers support editing: applyEdit writes one edited field into a settings value, and
 * step moves a value through a step list.
 */
package app.input;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import kotlin.collections.ArraysKt;

/** In-glasses settings menu state. */
public final class MenuController {
    public static final List BRIGHTNESS_STEPS = ArraysKt.asList(new Integer[]{10, 35, 65, 100});
    public static final List FONT_STEPS = ArraysKt.asList(new Integer[]{80, 100, 120, 140});
    public static final List GAZE_OFFSETS = ArraysKt.asList(new String[]{"top", "center", "bottom"});
    public static final List VOLUME_STEPS = ArraysKt.asList(new Integer[]{0, 25, 50, 75, 100});
    public Panel screen;
    public SettingItem item;
    /** The settings the menu currently edits. */
    public DisplaySettings editing;
    public int currentPage;
    public int gotoPage;
    public int repeatCount;
    public int volume;
    public int totalPages;
    public Panel returnScreen;

    /** Copies the field that item controls from change into sink. */
    public static DisplaySettings applyEdit(DisplaySettings sink, SettingItem item, DisplaySettings change) {
        switch (item) {
            case BRIGHTNESS:
                // Each keep mask is 0xFFF with only the edited field's bit cleared. 4094 clears 1,
                // 4093 clears 2, 4091 clears 4, 4079 clears 0x10, 4063 clears 0x20 and 4031 clears
                // 0x40. Only that field comes from change; all the rest, including nod advance and
                // voice pacing, come from sink.
                return DisplaySettings.copy(sink, change.brightnessPercent, 0, null, false, false, false, 4094);
            case FONT:
                return DisplaySettings.copy(sink, 0, change.fontScalePercent, null, false, false, false, 4093);
            case POSITION:
                return DisplaySettings.copy(sink, 0, 0, change.gazeOffset, false, false, false, 4091);
            case TILT:
                return DisplaySettings.copy(sink, 0, 0, null, change.tiltAutoHide, false, false, 4079);
            case EAR:
                return DisplaySettings.copy(sink, 0, 0, null, false, change.earWhisper, false, 4063);
            case ECO:
                return DisplaySettings.copy(sink, 0, 0, null, false, false, change.ecoMode, 4031);
            default:
                // MORE, STAGE, BLANK, GOTO and VOLUME return sink unchanged.
                return sink;
        }
    }

    /**
     * Snaps to the next step above (raising) or below the value; past the ends it returns the last
     * or first step.
     */
    public static int step(int value, List steps, boolean raising) {
        Object found = null;
        if (raising) {
            Iterator iterator = steps.iterator();
            while (iterator.hasNext()) {
                Object step = iterator.next();
                // Steps must be Integers; the String positions list would fail this cast. Raising
                // picks the first step strictly above the value, so brightness 35 goes to 65 and
                // 50 also goes to 65.
                if (((Number) step).intValue() > value) {
                    found = step;
                    break;
                }
            }
            Integer match = (Integer) found;
            if (match != null) {
                return match;
            }
            if (steps.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            // With nothing above, the last step is returned, so brightness 100 stays 100; an empty
            // list always ends up throwing here.
            return ((Number) steps.get(steps.size() - 1)).intValue();
        }
        ListIterator iterator = steps.listIterator(steps.size());
        while (iterator.hasPrevious()) {
            Object step = iterator.previous();
            // Lowering scans from the end for the last step strictly below the value, so font 120
            // goes to 100 and 90 goes to 80, while 90 raised would give 100.
            if (((Number) step).intValue() < value) {
                found = step;
                break;
            }
        }
        Integer match = (Integer) found;
        int result;
        if (match == null) {
            if (steps.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            // With nothing below, the first step is returned, so font 80 stays 80.
            result = ((Number) steps.get(0)).intValue();
        } else {
            result = match;
        }
        return result;
    }

    public final void close() {
        navigate(Panel.CLOSED, SettingItem.BRIGHTNESS);
    }

    public final String gotoLabel() {
        int total = totalPages;
        int page = currentPage;
        // The total is shown only when totalPages is positive: page 3 of 12 gives "第 3 页 / 共 12
        // 页", and with a total of 0 it gives "第 3 页".
        return total > 0 ? "第 " + page + " 页 / 共 " + total + " 页" : "第 " + page + " 页";
    }

    public final boolean isOpen() {
        return screen != Panel.CLOSED;
    }

    /** Shows target with item focused and drops any pending edit. */
    public final void navigate(Panel target, SettingItem item) {
        screen = target;
        this.item = item;
        editing = null;
    }
}
