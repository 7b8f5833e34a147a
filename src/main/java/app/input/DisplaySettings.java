/*
 * Immutable bundle of display and cue settings with value equality. The secondary constructor
 * fills defaults by bitmask, copy builds a changed instance by bitmask, and toConfigKey reduces
 * part of it to a short string. Both masks use one bit per field in declaration order: 1
 * brightness, 2 font scale, 4 gaze offset, 8 nod advance, 0x10 tilt, 0x20 ear, 0x40 eco, 0x80
 * voice pacing.
 */
package app.input;

import kotlin.jvm.internal.Intrinsics;

public final class DisplaySettings {
    public final int brightnessPercent;
    public final int fontScalePercent;
    /** Vertical position: top, center, or bottom. */
    public final String gazeOffset;
    public final boolean nodAdvance;
    public final boolean tiltAutoHide;
    public final boolean earWhisper;
    public final boolean ecoMode;
    public final boolean voicePacing;
    /** Pacing speed in characters per minute. */
    public final int voiceRateCpm;
    public final int cueVolumePercent;
    public final int targetMinutes;
    public final boolean presenting;

    public DisplaySettings(int brightnessPercent, int fontScalePercent, String gazeOffset, boolean nodAdvance,
            boolean tiltAutoHide, boolean earWhisper, boolean ecoMode, boolean voicePacing, int voiceRateCpm,
            int cueVolumePercent, int targetMinutes, boolean presenting) {
        this.brightnessPercent = brightnessPercent;
        this.fontScalePercent = fontScalePercent;
        this.gazeOffset = gazeOffset;
        this.nodAdvance = nodAdvance;
        this.tiltAutoHide = tiltAutoHide;
        this.earWhisper = earWhisper;
        this.ecoMode = ecoMode;
        this.voicePacing = voicePacing;
        this.voiceRateCpm = voiceRateCpm;
        this.cueVolumePercent = cueVolumePercent;
        this.targetMinutes = targetMinutes;
        this.presenting = presenting;
    }

    /** Each set bit of defaults takes the default value instead of the matching argument. */
    public DisplaySettings(int brightnessPercent, int fontScalePercent, String gazeOffset, boolean tiltAutoHide,
            boolean earWhisper, boolean ecoMode, int defaults) {
        // Defaults are brightness 10, font 140, "top", tilt and ear on, and eco off. Whatever the
        // mask, nodAdvance and voicePacing are false, rate 240, cue volume 50, target minutes 0
        // and presenting false. A mask of 0x77 gives all defaults.
        this((defaults & 1) != 0 ? 10 : brightnessPercent, (defaults & 2) != 0 ? 140 : fontScalePercent,
                (defaults & 4) != 0 ? "top" : gazeOffset, false,
                (defaults & 0x10) != 0 ? true : tiltAutoHide, (defaults & 0x20) != 0 ? true : earWhisper,
                (defaults & 0x40) != 0 ? false : ecoMode, false, 240,
                50, 0, false);
    }

    /** Copies source; each set bit of keep keeps the source's field instead of the matching argument. */
    public static DisplaySettings copy(DisplaySettings source, int brightnessPercent, int fontScalePercent,
            String gazeOffset, boolean tiltAutoHide, boolean earWhisper, boolean ecoMode, int keep) {
        int brightness = (keep & 1) != 0 ? source.brightnessPercent : brightnessPercent;
        int fontScale = (keep & 2) != 0 ? source.fontScalePercent : fontScalePercent;
        String gaze = (keep & 4) != 0 ? source.gazeOffset : gazeOffset;
        // Nod advance and voice pacing have no arguments, so a clear bit forces them to false
        // rather than keeping the source value.
        boolean nod = (keep & 8) != 0 ? source.nodAdvance : false;
        boolean tilt = (keep & 0x10) != 0 ? source.tiltAutoHide : tiltAutoHide;
        boolean ear = (keep & 0x20) != 0 ? source.earWhisper : earWhisper;
        boolean eco = (keep & 0x40) != 0 ? source.ecoMode : ecoMode;
        boolean pacing = (keep & 0x80) != 0 ? source.voicePacing : false;
        // Rate, cue volume, target minutes and presenting are always taken from source; no mask
        // bit changes them.
        int rate = source.voiceRateCpm;
        int cueVolume = source.cueVolumePercent;
        int minutes = source.targetMinutes;
        boolean isPresenting = source.presenting;
        return new DisplaySettings(brightness, fontScale, gaze, nod, tilt, ear, eco, pacing, rate, cueVolume,
                minutes, isPresenting);
    }

    /** Compact key of brightness, font scale, position and the tilt/ear/eco toggles. */
    public final String toConfigKey() {
        String gaze = gazeOffset;
        // Position letter: 't' for "top", 'b' for "bottom", 'c' for any other value.
        char pos = Intrinsics.areEqual(gaze, "top") ? 't' : Intrinsics.areEqual(gaze, "bottom") ? 'b' : 'c';
        char tilt = tiltAutoHide ? '1' : '0';
        char ear = earWhisper ? '1' : '0';
        char eco = ecoMode ? '1' : '0';
        // Brightness 65, font 120, "bottom", tilt on, ear off and eco on give "cfg:65,120,b,101".
        // Nod, pacing, rate, cue volume, minutes and presenting are left out, so settings
        // differing only there share a key.
        return "cfg:" + brightnessPercent + "," + fontScalePercent + "," + pos + "," + tilt + ear + eco;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DisplaySettings)) {
            return false;
        }
        DisplaySettings other = (DisplaySettings) o;
        int otherBrightness = other.brightnessPercent;
        if (brightnessPercent != otherBrightness) {
            return false;
        }
        if (fontScalePercent != other.fontScalePercent) {
            return false;
        }
        if (!Intrinsics.areEqual(gazeOffset, other.gazeOffset)) {
            return false;
        }
        if (nodAdvance != other.nodAdvance) {
            return false;
        }
        if (tiltAutoHide != other.tiltAutoHide) {
            return false;
        }
        if (earWhisper != other.earWhisper) {
            return false;
        }
        if (ecoMode != other.ecoMode) {
            return false;
        }
        if (voicePacing != other.voicePacing) {
            return false;
        }
        if (voiceRateCpm != other.voiceRateCpm) {
            return false;
        }
        if (cueVolumePercent != other.cueVolumePercent) {
            return false;
        }
        if (targetMinutes != other.targetMinutes) {
            return false;
        }
        return presenting == other.presenting;
    }

    @Override
    public final int hashCode() {
        // Uses the same 31-multiplier scheme and field order as equals. gazeOffset.hashCode() is
        // called directly, so gazeOffset must be non-null here.
        int result = Integer.hashCode(brightnessPercent) * 31;
        result = (Integer.hashCode(fontScalePercent) + result) * 31;
        result = (gazeOffset.hashCode() + result) * 31;
        result = (Boolean.hashCode(nodAdvance) + result) * 31;
        result = (Boolean.hashCode(tiltAutoHide) + result) * 31;
        result = (Boolean.hashCode(earWhisper) + result) * 31;
        result = (Boolean.hashCode(ecoMode) + result) * 31;
        result = (Boolean.hashCode(voicePacing) + result) * 31;
        result = (Integer.hashCode(voiceRateCpm) + result) * 31;
        result = (Integer.hashCode(cueVolumePercent) + result) * 31;
        result = (Integer.hashCode(targetMinutes) + result) * 31;
        return Boolean.hashCode(presenting) + result;
    }

    @Override
    public final String toString() {
        return "DisplaySettings(brightnessPercent=" + brightnessPercent + ", fontScalePercent=" + fontScalePercent
                + ", gazeOffset=" + gazeOffset + ", nodAdvance=" + nodAdvance + ", tiltAutoHide=" + tiltAutoHide
                + ", earWhisper=" + earWhisper + ", ecoMode=" + ecoMode + ", voicePacing=" + voicePacing
                + ", voiceRateCpm=" + voiceRateCpm + ", cueVolumePercent=" + cueVolumePercent + ", targetMinutes="
                + targetMinutes + ", presenting=" + presenting + ")";
    }
}
