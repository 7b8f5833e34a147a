/*
 * Immutable piece of parsed text tagged with a kind, which toString names as 1 normal, 2 highlight
 * and 3 action cue. Equality and hashing cover both the text and the kind.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Segment {
    public final String text;
    public final int kind;

    public Segment(String text, int kind) {
        this.text = text;
        this.kind = kind;
    }

    public String toString() {
        String kindName;
        // Any kind other than 1 to 3 prints as "null" instead of throwing.
        switch (this.kind) {
            case 1:
                kindName = "NORMAL";
                break;
            case 2:
                kindName = "HIGHLIGHT";
                break;
            case 3:
                kindName = "ACTION_CUE";
                break;
            default:
                kindName = "null";
        }
        return "Segment(text=" + this.text + ", kind=" + kindName + ")";
    }

    public int hashCode() {
        // Calls text.hashCode directly, so a null text throws here, while equals uses
        // Intrinsics.areEqual.
        int result = this.text.hashCode();
        result = result * 31 + Integer.hashCode(this.kind);
        return result;
    }

    public boolean equals(Object p) {
        if (this == p) {
            return true;
        } else if (!(p instanceof Segment)) {
            return false;
        } else {
            Segment segment = (Segment) p;
            if (!Intrinsics.areEqual(this.text, segment.text)) {
                return false;
            } else {
                return this.kind == segment.kind;
            }
        }
    }
}
