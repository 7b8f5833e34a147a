/*
 * The text captured by one group.
 */
package text;

public final class RegexGroup {
    public final String value;

    public RegexGroup(String value) {
        this.value = value;
    }
}
