/*
 * Maps a 1-based kind code (segment kinds 1..3, exit actions 1..3) to its 0-based position.
 */
package app.input;

public final class Codes {
    private Codes() {}

    public static int ordinalOf(int code) {
        return code - 1;
    }
}
