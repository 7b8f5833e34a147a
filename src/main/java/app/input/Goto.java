/*
 * Value object carrying a single target page number, equal and hashed by that number alone.
 */
package app.input;

/** "goto" target page. */
public final class Goto {
    public final int page;

    public Goto(int page) {
        this.page = page;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Goto)) {
            return false;
        }
        Goto other = (Goto) o;
        return page == other.page;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the int itself, so Goto(5) hashes to 5.
        return Integer.hashCode(page);
    }

    @Override
    public final String toString() {
        return "Goto(page=" + page + ")";
    }
}
