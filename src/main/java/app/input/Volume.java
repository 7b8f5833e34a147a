/*
 * Value object holding one percentage, with equality, hashing and text all built from that number
 * alone.
 */
package app.input;

/** Volume value in percent. */
public final class Volume {
    public final int percent;

    public Volume(int percent) {
        this.percent = percent;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Volume)) {
            return false;
        }
        Volume other = (Volume) o;
        return percent == other.percent;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the int itself, so Volume(75) hashes to 75.
        return Integer.hashCode(percent);
    }

    @Override
    public final String toString() {
        return "Volume(percent=" + percent + ")";
    }
}
