/*
 * Static helpers: clamping numbers into ranges, comparing chars with optional case folding,
 * mapping a primitive class to its boxed class, testing word characters, and turning a start and
 * exclusive end into an inclusive IntRange.
 */
package app.ui;

import kotlin.jvm.internal.ClassReference;
import kotlin.ranges.IntRange;
import kotlin.reflect.KClass;

public abstract class Ranges {
    /**
     * Clamps into [minimum, 1] and throws when minimum exceeds 1, e.g. clampUnit(1.4, 0) gives 1
     * and clampUnit(-0.2, 0) gives 0.
     */
    public static float clampUnit(float value, float minimum) {
        if (minimum > 1.0F) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum 1.0 is less than minimum " + minimum + '.');
        } else if (value < minimum) {
            return minimum;
        } else {
            if (value > 1.0F) {
                return 1.0F;
            }
            return value;
        }
    }

    /**
     * Both bounds are inclusive, e.g. clampInt(12, 0, 10) gives 10 and clampInt(-3, 0, 10) gives
     * 0; an inverted range throws.
     */
    public static int clampInt(int value, int minimum, int maximum) {
        if (minimum > maximum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
        } else if (value < minimum) {
            return minimum;
        } else {
            if (value > maximum) {
                return maximum;
            }
            return value;
        }
    }

    /**
     * Uses the range's inclusive first and last as bounds; an empty range throws instead of
     * returning a value.
     */
    public static int clampToRange(int value, IntRange range) {
        if (range.isEmpty()) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: " + range + '.');
        } else if (value < range.getFirst()) {
            value = range.getFirst();
        } else {
            if (value > range.getLast()) {
                value = range.getLast();
            }
        }
        return value;
    }

    /**
     * With ignoreCase the chars are compared by their upper-case forms and then by the lower-case
     * forms of those, which catches chars whose upper-case forms differ but whose lower-case forms
     * match.
     */
    public static final boolean equalsIgnoreCase(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        } else if (!ignoreCase) {
            return false;
        } else {
            char upperFirst = Character.toUpperCase(first);
            char upperSecond = Character.toUpperCase(second);
            return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond);
        }
    }

    public static final Class<?> boxedClass(KClass type) {
        // The cast means any KClass that is not a ClassReference throws ClassCastException.
        Class<?> boxed = ((ClassReference) type).getJClass();
        if (!boxed.isPrimitive()) {
            return boxed;
        } else {
            // A non-primitive class is returned as is; a primitive name with no matching case is
            // returned unchanged.
            String name = boxed.getName();
            // cases are the hash codes of the primitive type names
            switch (name.hashCode()) {
                case -1325958191:
                    boxed = Double.class;
                    break;
                case 104431:
                    boxed = Integer.class;
                    break;
                case 3039496:
                    boxed = Byte.class;
                    break;
                case 3052374:
                    boxed = Character.class;
                    break;
                case 3327612:
                    boxed = Long.class;
                    break;
                case 3625364:
                    boxed = Void.class;
                    break;
                case 64711720:
                    boxed = Boolean.class;
                    break;
                case 97526364:
                    boxed = Float.class;
                    break;
                case 109413500:
                    boxed = Short.class;
                    break;
            }
            return boxed;
        }
    }

    public static boolean isWordChar(char c) {
        // Letters and digits of any script, and the few listed codes (' ’ & % $), count as word chars.
        return Character.isLetterOrDigit(c) || c == 39 || c == 8217 || c == 38 || c == 37 || c == 36;
    }

    /**
     * Converts an exclusive end to an inclusive last, e.g. (3, 7) gives 3..6; an end of
     * Integer.MIN_VALUE returns EMPTY because end - 1 would wrap around to Integer.MAX_VALUE.
     */
    public static IntRange toIntRange(int start, int endExclusive) {
        if (endExclusive <= -2147483648) return IntRange.Companion.getEMPTY();
        else return new IntRange(start, endExclusive - 1);
    }
}
