/*
 * Finds the first match of a pattern in a text at or after a start index; the seed of the
 * match sequence that SourceIterable kind 4 walks.
 */
package text;

import java.util.regex.Matcher;

public final class FirstMatch implements PatternMatcher {
    public final PatternHolder holder;
    public final CharSequence input;
    public final int startIndex;

    public FirstMatch(PatternHolder holder, CharSequence input, int startIndex) {
        this.holder = holder;
        this.input = input;
        this.startIndex = startIndex;
    }

    @Override
    public RegexMatch find() {
        Matcher matcher = holder.pattern.matcher(input);
        return matcher.find(startIndex) ? new RegexMatch(matcher, input) : null;
    }
}
