/*
 * Value object pairing a page number and its text with a generation and a page revision, equal
 * only when all four fields match, with hashing and text over the same fields.
 */
package app.input;

import kotlin.jvm.internal.Intrinsics;

public final class Completed {
    public final int page;
    public final String text;
    public final long generation;
    public final long pageRevision;

    public Completed(int page, String text, long generation, long pageRevision) {
        this.page = page;
        this.text = text;
        this.generation = generation;
        this.pageRevision = pageRevision;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Completed)) {
            return false;
        }
        Completed other = (Completed) o;
        int otherPage = other.page;
        if (page != otherPage) {
            return false;
        }
        if (!Intrinsics.areEqual(text, other.text)) {
            return false;
        }
        if (generation != other.generation) {
            return false;
        }
        // Equal page and text with a different generation or revision count as different.
        return pageRevision == other.pageRevision;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(page) * 31;
        // text.hashCode() is called directly, so text must be non-null wherever instances are
        // hashed.
        result = (text.hashCode() + result) * 31;
        // Long.hashCode XORs the high and low 32 bits, so generations differing only above bit 31
        // still change the hash.
        result = (Long.hashCode(generation) + result) * 31;
        return Long.hashCode(pageRevision) + result;
    }

    @Override
    public final String toString() {
        return "Completed(page=" + page + ", text=" + text + ", generation=" + generation + ", pageRevision="
                + pageRevision + ")";
    }
}
