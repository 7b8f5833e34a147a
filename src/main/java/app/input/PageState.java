/*
 * Immutable snapshot of page state (page, total, blank and script-hidden values, plus paused,
 * ended and running flags) with value equality, and the rule deciding which commands may be sent
 * from it.
 */
package app.input;

public final class PageState {
    public final int page;
    public final int total;
    public final int blank;
    public final int scriptHidden;
    public final boolean isPaused;
    /** Only "prev" is allowed once ended. */
    public final boolean isEnded;
    public final boolean running;

    /** Each set bit of defaults takes the default value instead of the matching argument. */
    public PageState(int page, int total, int blank, int scriptHidden, boolean isPaused, boolean isEnded,
            boolean running, int defaults) {
        // Bits 1 through 0x40 map in order to page, total, blank, scriptHidden, isPaused, isEnded
        // and running, and a set bit gives 0 or false; a mask of 0x7F gives an all-zero, all-false
        // state.
        int pageValue = (defaults & 1) != 0 ? 0 : page;
        int totalValue = (defaults & 2) != 0 ? 0 : total;
        int blankValue = (defaults & 4) != 0 ? 0 : blank;
        int hiddenValue = (defaults & 8) != 0 ? 0 : scriptHidden;
        boolean pausedValue = (defaults & 0x10) != 0 ? false : isPaused;
        boolean endedValue = (defaults & 0x20) != 0 ? false : isEnded;
        boolean runningValue = (defaults & 0x40) != 0 ? false : running;
        this.page = pageValue;
        this.total = totalValue;
        this.blank = blankValue;
        this.scriptHidden = hiddenValue;
        this.isPaused = pausedValue;
        this.isEnded = endedValue;
        this.running = runningValue;
    }

    /**
     * Returns whether a navigation/blank command may be sent from the current state. Paused blocks them;
     * at the end only "prev" is allowed. Other commands are always allowed.
     */
    public final boolean allowsCommand(String cmd) {
        // cmd must be non-null. Any command other than next, prev, blank or a "goto:" prefix
        // passes whatever the state.
        if (!cmd.equals("next") && !cmd.equals("prev") && !cmd.equals("blank") && !cmd.startsWith("goto:")) {
            return true;
        }
        // Pause is checked before ended, so a state that is both paused and ended blocks even
        // "prev". When only ended, "goto:3" gives false and "prev" gives true.
        if (isPaused) {
            return false;
        }
        if (isEnded) {
            return cmd.equals("prev");
        }
        return true;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PageState)) {
            return false;
        }
        PageState other = (PageState) o;
        int otherPage = other.page;
        if (page != otherPage) {
            return false;
        }
        if (total != other.total) {
            return false;
        }
        if (blank != other.blank) {
            return false;
        }
        if (scriptHidden != other.scriptHidden) {
            return false;
        }
        if (isPaused != other.isPaused) {
            return false;
        }
        if (isEnded != other.isEnded) {
            return false;
        }
        return running == other.running;
    }

    @Override
    public final int hashCode() {
        // Uses the same 31-multiplier scheme and field order as equals.
        int result = Integer.hashCode(page) * 31;
        result = (Integer.hashCode(total) + result) * 31;
        result = (Integer.hashCode(blank) + result) * 31;
        result = (Integer.hashCode(scriptHidden) + result) * 31;
        result = (Boolean.hashCode(isPaused) + result) * 31;
        result = (Boolean.hashCode(isEnded) + result) * 31;
        return Boolean.hashCode(running) + result;
    }

    @Override
    public final String toString() {
        return "PageState(page=" + page + ", total=" + total + ", blank=" + blank + ", scriptHidden=" + scriptHidden
                + ", isPaused=" + isPaused + ", isEnded=" + isEnded + ", running=" + running + ")";
    }
}
