/*
 * Wraps a DisplaySettings value; two wrappers are equal when their settings are equal through
 * Intrinsics.areEqual, and hashing uses the settings' own hash.
 */
package app.input;

import kotlin.jvm.internal.Intrinsics;

public final class Save {
    public final DisplaySettings settings;

    public Save(DisplaySettings settings) {
        this.settings = settings;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Save)) {
            return false;
        }
        Save other = (Save) o;
        if (!Intrinsics.areEqual(settings, other.settings)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Calls settings.hashCode() directly, so settings must be non-null here.
        return settings.hashCode();
    }

    @Override
    public final String toString() {
        return "Save(settings=" + settings + ")";
    }
}
