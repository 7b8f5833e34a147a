/*
 * Iterator of SourceIterable kind 3: the elements of the sequence held in its value, with nulls
 * left out.
 */
package seq;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.input.SourceIterable;
import kotlin.sequences.Sequence;

public final class NonNullIterator implements Iterator<Object> {
    public final Iterator<?> source;
    public Object nextItem;

    public NonNullIterator(SourceIterable owner) {
        source = ((Sequence<?>) owner.value).iterator();
    }

    @Override
    public boolean hasNext() {
        while (nextItem == null && source.hasNext()) {
            nextItem = source.next();
        }
        return nextItem != null;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object item = nextItem;
        nextItem = null;
        return item;
    }
}
