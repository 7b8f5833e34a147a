/*
 * Iterator of SourceIterable kind 4: the first match given by the PatternMatcher in its value,
 * then each match after the one before, until there is none.
 */
package seq;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.input.SourceIterable;
import text.PatternMatcher;
import text.RegexMatch;

public final class MatchIterator implements Iterator<Object> {
    public final SourceIterable owner;
    public RegexMatch nextMatch;
    public boolean started;

    public MatchIterator(SourceIterable owner) {
        this.owner = owner;
    }

    @Override
    public boolean hasNext() {
        if (!started) {
            started = true;
            nextMatch = ((PatternMatcher) owner.value).find();
        }
        return nextMatch != null;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        RegexMatch match = nextMatch;
        nextMatch = match.next();
        return match;
    }
}
