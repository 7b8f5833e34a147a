/*
 * Checks two parsers the script display depends on. MarkupParser turns marked-up text into
 * segments tagged by kind. PageCache rebuilds a page's script from numbered blocks that may arrive
 * in any order.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.input.Completed;
import app.input.PageCache;

import java.util.List;

import org.junit.Test;

/** Script markup and script reassembly, on which the HUD's script display rests. */
public class RulesTest {
    @Test
    public void markupSplitsIntoNormalHighlightAndCueSegments() {
        // Kinds seen here: 1 is plain text, 2 is a **…** highlight padded with a space on each
        // side, and 3 is a bracketed cue rendered in ⟦ ⟧.
        List<Segment> segments = MarkupParser.parse("Say **this** and **that** [pause] now");
        assertEquals(List.of(new Segment("Say ", 1), new Segment(" this ", 2), new Segment(" and ", 1),
                new Segment(" that ", 2), new Segment(" ", 1), new Segment("⟦pause⟧", 3), new Segment(" now", 1)),
                segments);
        // A bracketed phrase this long is not taken as a cue and stays plain text, brackets
        // included.
        assertEquals(List.of(new Segment("[too long a cue]", 1)), MarkupParser.parse("[too long a cue]"));
        assertTrue(MarkupParser.parse("").isEmpty());
    }

    @Test
    public void pagesAreJoinedInOrderOnceTheFinalOneIsIn() {
        PageCache cache = new PageCache();
        // The header reads #S<page>,<index>,<final flag>. Nothing is returned until every block up
        // to the final one is in.
        assertNull(cache.addBlock("#S2,0,0\nhello"));
        assertNull(cache.addBlock("#S2,2,1\n!"));
        // Index 1 fills the gap between 0 and the final index 2, so the three texts join by index
        // rather than by arrival order.
        Completed done = cache.addBlock("#S2,1,0\n world");
        assertEquals("hello world!", done.text);
        assertEquals(2, done.page);
        assertTrue(cache.isCurrent(done));
        // A non-numeric field, a missing #S marker or page 0 each get null.
        assertNull(cache.addBlock("#S2,x,1\nbad header"));
        assertNull(cache.addBlock("2,0,1\nno marker"));
        assertNull(cache.addBlock("#S0,0,1\nid out of range"));
    }

    @Test
    public void resetAndNewerScriptsOutdateEarlierOnes() {
        PageCache cache = new PageCache();
        Completed first = cache.addBlock("#S4,0,1\none");
        // The same page arriving again makes the earlier result stale.
        Completed second = cache.addBlock("#S4,0,1\ntwo");
        assertFalse(cache.isCurrent(first));
        assertTrue(cache.isCurrent(second));
        cache.reset();
        assertFalse(cache.isCurrent(second));
    }
}
