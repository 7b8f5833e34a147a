/*
 * Hash of an int kind code.
 */
package app.input;

public final class IntHashes {
    private IntHashes() {}

    public static int hash(int value) {
        return Integer.hashCode(value);
    }
}
