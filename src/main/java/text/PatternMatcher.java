/*
 * Gives the first match of a search, or null; each match leads to the next one.
 */
package text;

public interface PatternMatcher {
    RegexMatch find();
}
