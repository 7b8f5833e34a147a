/*
 * The capture groups of one match.
 */
package text;

import java.util.regex.Matcher;

public final class RegexGroups {
    public final Matcher matcher;

    public RegexGroups(Matcher matcher) {
        this.matcher = matcher;
    }

    /** The group with this index, or null when it took no part in the match. */
    public RegexGroup get(int index) {
        return matcher.start(index) < 0 ? null : new RegexGroup(matcher.group(index));
    }
}
