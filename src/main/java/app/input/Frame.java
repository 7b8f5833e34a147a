/*
 * Value object that pairs an action string with a session number; attempts is always 0 here
 * because the only constructor sets it so. equals and hashCode cover all three fields, so two
 * frames with the same action and session are equal.
 */
package app.input;

import kotlin.jvm.internal.Intrinsics;

public final class Frame {
    public final String action;
    public final long session;
    public final int attempts;

    public Frame(String action, long session) {
        this.action = action;
        this.session = session;
        attempts = 0;
    }

    public String toString() {
        return "Frame(action=" + action + ", session=" + session + ", attempts=" + attempts + ")";
    }

    public int hashCode() {
        // Calls action.hashCode directly, so a null action throws here even though equals
        // tolerates it.
        return ((action.hashCode() * 31 + Long.hashCode(session)) * 31 + Integer.hashCode(attempts));
    }

    public boolean equals(Object p) {
        if (this == p) return true;
        if (!(p instanceof Frame)) return false;
        Frame frame = (Frame) p;
        if (!Intrinsics.areEqual(action, frame.action)) return false;
        if (session != frame.session) return false;
        if (attempts != frame.attempts) return false;
        return true;
    }
}
