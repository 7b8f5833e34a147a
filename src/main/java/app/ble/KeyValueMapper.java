/*
 * Mapping function whose behaviour in invoke() is fixed by the mode given at construction.
 */
package app.ble;

import app.ui.Segment;
import kotlin.jvm.functions.Function1;

/**
 * Modes 0 and 1 turn a "key=value" line into a trimmed pair (null when there is
 * no key before '='); mode 2 returns a segment's label; other modes return a
 * pair's second value as text.
 */
public final class KeyValueMapper implements Function1 {
    public final int mode;

    public KeyValueMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (mode) {
            case 0:
            case 1:
                {
                    String line = (String) arg;
                    int idx = kotlin.text.StringsKt.indexOf(line, '=', 0, false);
                    kotlin.Pair pair;
                    // An index of 0 or below gives null, which covers a line starting with "=",
                    // such as "=x", and any negative index.
                    if (idx <= 0) {
                        pair = null;
                    } else {
                        String key = kotlin.text.StringsKt.trim(line.substring(0, idx)).toString();
                        // Moves past the '=' so the value excludes it. An '=' at the very end
                        // leaves an empty value substring.
                        idx++;
                        String value = kotlin.text.StringsKt.trim(line.substring(idx)).toString();
                        pair = new kotlin.Pair(key, value);
                    }
                    return pair;
                }
            case 2:
                return ((Segment) arg).text;
            default:
                // Casts the argument to a Pair and returns its second value as a CharSequence, so any
                // other argument type fails with ClassCastException.
                return (CharSequence) ((kotlin.Pair) arg).getSecond();
        }
    }
}
