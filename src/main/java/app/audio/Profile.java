/*
 * Immutable value describing a display profile: a generation number, a label, the pixel width and
 * height, and horizontal and vertical insets in dp. Equality, hashing and text all cover the same
 * six fields.
 */
package app.audio;

import kotlin.jvm.internal.Intrinsics;

/** Display profile: pixel size and insets. */
public final class Profile {
    public final int generation;
    public final String label;
    public final int widthPx;
    public final int heightPx;
    public final int horizontalInsetDp;
    public final int verticalInsetDp;

    public Profile(int generation, String label, int widthPx, int heightPx, int horizontalInsetDp,
            int verticalInsetDp) {
        this.generation = generation;
        this.label = label;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.horizontalInsetDp = horizontalInsetDp;
        this.verticalInsetDp = verticalInsetDp;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Profile)) {
            return false;
        }
        Profile other = (Profile) o;
        int otherGeneration = other.generation;
        if (generation != otherGeneration) {
            return false;
        }
        if (!Intrinsics.areEqual(label, other.label)) {
            return false;
        }
        if (widthPx != other.widthPx) {
            return false;
        }
        if (heightPx != other.heightPx) {
            return false;
        }
        if (horizontalInsetDp != other.horizontalInsetDp) {
            return false;
        }
        return verticalInsetDp == other.verticalInsetDp;
    }

    @Override
    public final int hashCode() {
        // Order-dependent hash: each step adds the next field's hash and multiplies by 31, in the
        // same field order equals uses, so equal profiles hash alike. label.hashCode() is called
        // directly, so label must be non-null here.
        int result = Integer.hashCode(generation) * 31;
        result = (label.hashCode() + result) * 31;
        result = (Integer.hashCode(widthPx) + result) * 31;
        result = (Integer.hashCode(heightPx) + result) * 31;
        result = (Integer.hashCode(horizontalInsetDp) + result) * 31;
        return Integer.hashCode(verticalInsetDp) + result;
    }

    @Override
    public final String toString() {
        return "Profile(generation=" + generation + ", label=" + label + ", widthPx=" + widthPx + ", heightPx="
                + heightPx + ", horizontalInsetDp=" + horizontalInsetDp + ", verticalInsetDp=" + verticalInsetDp
                + ")";
    }
}
