/*
 * Shared compiled pattern for a run of eight lowercase hexadecimal digits.
 */
package app.input;

import text.PatternHolder;

public abstract class HexPatterns {
    public static final PatternHolder hexIdPattern = new PatternHolder("[0-9a-f]{8}");
}
