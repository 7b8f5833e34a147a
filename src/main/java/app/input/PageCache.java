/*
 * Reassembles text blocks that arrive as wire strings, each a "#S" header line followed by page
 * text, buffering pages per block id until every page up to the final index is present and then
 * returning the joined text as a Completed. addBlock and evict keep the per-block maps and the
 * running totals (byteSizes, totalBytes, pageCount) in step. Blocks are dropped to stay within 16
 * active blocks, 1048576 bytes per block, 4194304 bytes overall and 65536 pages. Each completion
 * raises sequence and records it in lastSeen, and reset raises generation, so isCurrent rejects
 * results made before a reset or replaced by a later completion.
 */
package app.input;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class PageCache {

    // LinkedHashMap preserves insertion order; block id -> (page -> text)
    public final LinkedHashMap<Integer, LinkedHashMap<Integer, String>> pagesById = new LinkedHashMap<>();
    // block id -> final page index
    public final LinkedHashMap<Integer, Integer> finalPages = new LinkedHashMap<>();
    /**
     * Block id -> total encoded byte length of its buffered pages; the sum of these values is what
     * totalBytes tracks.
     */
    public final LinkedHashMap<Integer, Integer> byteSizes = new LinkedHashMap<>();
    // block id -> last revision
    public final LinkedHashMap<Integer, Long> lastSeen = new LinkedHashMap<>();
    /**
     * Raised once per completed block, so each Completed gets a larger revision than any before
     * it.
     */
    public long sequence = 0L;
    /**
     * Only reset changes this; it is stamped into every Completed so that isCurrent can tell
     * pre-reset results apart.
     */
    public long generation = 0L;
    /**
     * Running totals across all buffered blocks; evict lowers them but never below zero.
     */
    public int totalBytes = 0;
    public int pageCount = 0;

    public synchronized Completed addBlock(String wire) {
        // Parse header line "#S<id>,<page>,<final>\n" and page text. Drop invalid blocks.
        if (!wire.startsWith("#S")) return null;
        // Limits the whole wire string, header included, by its encoded byte length rather than
        // its char count.
        if (wire.getBytes(Charsets.UTF_8).length > 512) return null; // header+text <= 512B
        int newline = StringsKt.indexOf(wire, '\n', 0, false);
        if (newline < 0) return null;
        // The header excludes "#S" and the newline, e.g. "#S7,2,1\nabc" gives header "7,2,1" and
        // page text "abc".
        String header = wire.substring(2, newline);
        List<String> parts = StringsKt.split(header, new char[]{','}, false, 0);
        if (parts.size() != 3) return null;
        Integer id = StringsKt.toIntOrNull(parts.get(0));
        Integer page = StringsKt.toIntOrNull(parts.get(1));
        Integer isFinal = StringsKt.toIntOrNull(parts.get(2));
        if (id == null || page == null || isFinal == null) return null;
        int blockId = id;
        int pageIndex = page;
        int finalFlag = isFinal;
        // Accepts ids 1..65535, page indexes 0..65535 and a final flag of exactly 0 or 1; anything
        // else is dropped.
        if (blockId < 1 || blockId >= 65536 || pageIndex < 0 || pageIndex >= 65536 || (finalFlag != 0 && finalFlag != 1)) return null;

        String text = wire.substring(newline + 1);
        int pageBytes = text.getBytes(Charsets.UTF_8).length;
        // A page 0 for a block that is already buffered starts the block over, discarding its
        // earlier pages, byte count and final index.
        if (pageIndex == 0 && pagesById.containsKey(blockId)) evict(blockId);

        // Evict the oldest block to stay under the active block limit.
        if (!pagesById.containsKey(blockId) && pagesById.size() >= 16) {
            // The key set follows insertion order, so the first key is the block inserted
            // earliest; adding more pages to a block does not move it.
            Iterable<Integer> keys = pagesById.keySet();
            Integer oldest;
            if (keys instanceof List) {
                List<Integer> keyList = (List<Integer>) keys;
                oldest = keyList.isEmpty() ? null : keyList.get(0);
            } else {
                Iterator<Integer> iterator = keys.iterator();
                oldest = iterator.hasNext() ? iterator.next() : null;
            }
            if (oldest != null) evict(oldest);
        }
        LinkedHashMap<Integer, String> blockPages = pagesById.get(blockId);
        if (blockPages == null) {
            blockPages = new LinkedHashMap<>();
            pagesById.put(blockId, blockPages);
        }
        String previousPage = blockPages.get(pageIndex);
        // The old size is subtracted so that resending an index counts only the difference, e.g. a
        // 100-byte page replaced by 40 bytes lowers both totals by 60.
        int previousBytes = previousPage != null ? previousPage.getBytes(Charsets.UTF_8).length : 0;

        Integer storedBytes = byteSizes.get(blockId);
        int newBlockBytes = (storedBytes != null ? storedBytes : 0) - previousBytes + pageBytes;
        int newTotalBytes = totalBytes - previousBytes + pageBytes;
        // The page count only grows when the index is new to this block.
        int newPageCount = pageCount + (blockPages.containsKey(pageIndex) ? 0 : 1);
        // Going over any limit drops the whole block, including the pages it already had, not just
        // the incoming page.
        if (newBlockBytes > 1048576 || newTotalBytes > 4194304 || newPageCount > 65536) {
            evict(blockId);
            return null;
        }

        blockPages.put(pageIndex, text);
        byteSizes.put(blockId, newBlockBytes);
        totalBytes = newTotalBytes;
        pageCount = newPageCount;
        // A later final page for the same block overwrites the recorded final index.
        if (finalFlag == 1) finalPages.put(blockId, pageIndex);

        Integer finalIdx = finalPages.get(blockId);
        // The size test is only a quick reject; the loop is still needed because pages 0, 1 and 5
        // with final index 2 pass the size test yet lack page 2.
        if (finalIdx == null || blockPages.size() < finalIdx + 1) return null;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i <= finalIdx; i++) {
            String t = blockPages.get(i);
            if (t == null) return null;
            stringBuilder.append(t);
        }
        // Evicting before returning frees the block's share of the limits; lastSeen is kept,
        // because only reset clears it.
        evict(blockId);
        long rev = ++sequence; lastSeen.put(blockId, rev);
        return new Completed(blockId, stringBuilder.toString(), generation, rev);
    }

    /**
     * Removes everything buffered for the id except its lastSeen revision; an unknown id leaves
     * the totals unchanged.
     */
    public void evict(int id) {
        LinkedHashMap<Integer, String> blockPages = pagesById.remove(id);
        if (blockPages != null) pageCount = Math.max(0, pageCount - blockPages.size());
        Integer removedBytes = byteSizes.remove(id);
        int bytes = removedBytes != null ? removedBytes : 0;
        totalBytes = Math.max(0, totalBytes - bytes);
        finalPages.remove(id);
    }

    public synchronized boolean isCurrent(Completed completed) {
        // A completed page is current only while it belongs to the active generation
        // and its block revision still matches the latest revision recorded for the block.
        Long latest = lastSeen.get(completed.page);
        // The completed's page field is used to look up lastSeen, and both the generation and the
        // revision must match.
        return completed.generation == generation
               && latest != null
               && latest == completed.pageRevision;
    }

    public synchronized void reset() {
        generation++;
        pagesById.clear();
        finalPages.clear();
        byteSizes.clear();
        lastSeen.clear();
        totalBytes = 0;
        pageCount = 0;
    }
}
