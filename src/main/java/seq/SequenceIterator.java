/*
 * Walks the elements of a sequence.
 */
package seq;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class SequenceIterator implements Iterator<Object> {
    public final Iterator<?> iterator;

    /**
     * The sequence's iterator is taken once, here. hasNext and next only pass through to it, so
     * the end of iteration and any exceptions come from the sequence itself.
     */
    public SequenceIterator(Sequence<?> source) {
        iterator = source.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return iterator.next();
    }
}
