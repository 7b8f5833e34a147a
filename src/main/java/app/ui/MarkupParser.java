/*
 * Splits text into Segment runs: text between markup becomes kind 1, a double-asterisk span
 * becomes kind 2 padded with one space on each side, and a bracketed tag becomes kind 3 wrapped in
 * ⟦ and ⟧.
 */
package app.ui;

import app.input.SourceIterable;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import seq.SequenceIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import text.FirstMatch;
import text.PatternHolder;
import text.RegexGroup;
import text.RegexGroups;
import text.RegexMatch;

public abstract class MarkupParser {

    /**
     * Group 1 is a lazy, non-empty double-asterisk span, so "**a** b **c**" gives two highlights;
     * group 2 is one to eight chars with no closing bracket or newline.
     */
    public static final PatternHolder markupPattern = new PatternHolder("\\*\\*(.+?)\\*\\*|\\[([^\\]\\n]{1,8})\\]");

    public static List parse(final String text) {
        if (text.length() == 0) {
            // Empty input returns a shared empty list rather than a new ArrayList.
            return CollectionsKt.emptyList();
        }
        ArrayList<Segment> result = new ArrayList<>();
        if (text.length() < 0) {
            throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + text.length());
        }
        int lastIndex = 0;

        // Lazily walks the pattern's matches from index 0 on
        FirstMatch firstMatch = new FirstMatch(markupPattern, text, 0);
        SourceIterable matchSource = new SourceIterable(firstMatch);
        SequenceIterator matches = new SequenceIterator(matchSource);
        while (matches.hasNext()) {
            RegexMatch matchResult = (RegexMatch) matches.next();
            Matcher matcher = matchResult.matcher;
            IntRange range = Ranges.toIntRange(matcher.start(), matcher.end());
            RegexGroups groups = matchResult.groups;
            // Text skipped since the previous match is emitted as a normal segment before the
            // markup itself.
            if (range.getFirst() > lastIndex) {
                result.add(new Segment(text.substring(lastIndex, range.getFirst()), 1));
            }
            RegexGroup highlightGroup = groups.get(1);
            String highlight = highlightGroup != null ? highlightGroup.value : null;
            RegexGroup actionGroup = groups.get(2);
            String action = actionGroup != null ? actionGroup.value : null;
            // A non-empty group 1 selects highlight; otherwise a non-empty group 2 selects action
            // cue.
            if (highlight != null && highlight.length() != 0) {
                result.add(new Segment(" " + highlight + " ", 2));
            } else if (action != null && action.length() != 0) {
                result.add(new Segment("\u27e6" + action + "\u27e7", 3));
            }
            // The inclusive last index plus one equals matcher.end(), e.g. in "hi [go]" the match
            // covers 3..6, giving segments "hi " and "⟦go⟧" with lastIndex 7, so there is no tail.
            lastIndex = Ranges.toIntRange(matcher.start(), matcher.end()).getLast() + 1;
        }
        // Any plain text after the final match becomes the last normal segment.
        if (lastIndex < text.length()) {
            result.add(new Segment(text.substring(lastIndex), 1));
        }
        return result;
    }
}
