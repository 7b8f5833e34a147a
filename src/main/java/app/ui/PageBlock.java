/*
 * Immutable value that describes one block of paged text: its index among totalBlocks, its text,
 * its start and end offsets, and a flag for a context lead line. equals and hashCode compare all
 * six fields in the order they are declared.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class PageBlock {
    public final int index;
    public final int totalBlocks;
    public final String text;
    public final int startOffset;
    public final int endOffset;
    public final boolean hasContextLeadLine;

    /**
     * Values are stored as given; nothing checks index against totalBlocks or startOffset against
     * endOffset.
     */
    public PageBlock(int index, int totalBlocks, String text, int startOffset, int endOffset, boolean hasContextLeadLine) {
        this.index = index;
        this.totalBlocks = totalBlocks;
        this.text = text;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.hasContextLeadLine = hasContextLeadLine;
    }

    public String toString() {
        return "PageBlock(index=" + index + ", totalBlocks=" + totalBlocks + ", text=" + text + ", startOffset=" + startOffset + ", endOffset=" + endOffset + ", hasContextLeadLine=" + hasContextLeadLine + ")";
    }

    public int hashCode() {
        int result = Integer.hashCode(index);
        result = result * 31 + Integer.hashCode(totalBlocks);
        // Calls text.hashCode directly, so a null text throws here, whereas equals compares text
        // through Intrinsics.areEqual and accepts null.
        result = result * 31 + text.hashCode();
        result = result * 31 + Integer.hashCode(startOffset);
        result = result * 31 + Integer.hashCode(endOffset);
        result = result * 31 + Boolean.hashCode(hasContextLeadLine);
        return result;
    }

    public boolean equals(Object p) {
        if (this == p) return true;
        if (!(p instanceof PageBlock)) return false;
        PageBlock block = (PageBlock) p;
        if (index != block.index) return false;
        if (totalBlocks != block.totalBlocks) return false;
        // Text is the only object field; the other five are compared by value, so equal blocks
        // always hash the same.
        if (!Intrinsics.areEqual(text, block.text)) return false;
        if (startOffset != block.startOffset) return false;
        if (endOffset != block.endOffset) return false;
        return hasContextLeadLine == block.hasContextLeadLine;
    }
}
