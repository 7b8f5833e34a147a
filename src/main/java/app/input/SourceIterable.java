/*
 * Holds a value whose type depends on kind and iterates it accordingly. Kind 2 delegates to the
 * value's own iterator, kind 3 yields a NonNullIterator over this object, and any other kind
 * yields a MatchIterator over it. The kind-only constructor starts kind 1 with a new LinkedHashMap,
 * and the PatternMatcher constructor sets kind 4.
 */
package app.input;

import java.util.Iterator;
import java.util.LinkedHashMap;

import seq.MatchIterator;
import seq.NonNullIterator;
import text.PatternMatcher;

import kotlin.sequences.Sequence;

/** Multi-purpose sequence whose iteration depends on its kind. */
public final class SourceIterable implements Sequence {
    public final int kind;
    public Object value;

    public SourceIterable(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public SourceIterable(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                value = new LinkedHashMap();
                return;
            default:
                return;
        }
    }

    public SourceIterable(PatternMatcher matcher) {
        kind = 4;
        value = matcher;
    }

    public boolean hasValue() {
        // Casts value to Long, so this is only valid while value is null or a Long; any other type
        // throws ClassCastException.
        return (Long) value != null;
    }

    @Override
    public Iterator iterator() {
        switch (kind) {
            case 2:
                return ((Sequence) value).iterator();
            case 3:
                return new NonNullIterator(this);
            default:
                return new MatchIterator(this);
        }
    }
}
