/*
 * Fixed 700 ms timeout with a nullable deadline that starts unset.
 */
package app.input;

public final class RetryTimer {
    public final long retry;
    public Long pendingAt = null;
    public RetryTimer() {
        retry = 700L;
    }
}
