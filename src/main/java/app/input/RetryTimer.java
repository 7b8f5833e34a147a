/*
 * Fixed 700 ms timeout with a nullable deadline that starts unset.
 */
package app.input;

public final class RetryTimer {
    public final long timeoutMillis;
    public Long deadline = null;
    public RetryTimer() {
        timeoutMillis = 700L;
    }
}
