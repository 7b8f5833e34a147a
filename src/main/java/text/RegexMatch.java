/*
 * One match of a pattern: the matcher positioned on it, its groups, and the match after it.
 */
package text;

import java.util.regex.Matcher;

public final class RegexMatch {
    public final Matcher matcher;
    public final CharSequence input;
    public final RegexGroups groups;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
        groups = new RegexGroups(matcher);
    }

    /** The next match, searched from the end of this one (one further after an empty match). */
    public RegexMatch next() {
        int from = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        if (from > input.length()) {
            return null;
        }
        Matcher following = matcher.pattern().matcher(input);
        return following.find(from) ? new RegexMatch(following, input) : null;
    }
}
