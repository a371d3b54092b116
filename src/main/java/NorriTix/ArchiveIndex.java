/*
 * Bookkeeping state for one archive: tables, buffers and lists that other code fills in, plus a
 * few lookups over them. All lookups are linear scans, and none of them changes any state. Offsets
 * are tied to attributes by position: an attribute's offsetIndex holds the index of an entry in
 * the offset list, not the offset value. The signature check and the size total read only the
 * entry list.
 */
package NorriTix;

class ArchiveIndex
{
    NameTable names;
    DataBuffer buffer;
    ChecksumTable checksums;
    int position;
    EntryCache cache;
    OffsetList offsets;
    boolean dirty;
    int mark;
    EntryList entries;
    AttributeList attributes;
    EntryCache spare;
    
    ArchiveIndex() {
        this.names = new NameTable();
        this.buffer = new DataBuffer();
        this.checksums = new ChecksumTable();
        this.position = 0;
        this.cache = new EntryCache();
        this.offsets = new OffsetList();
        this.dirty = false;
        this.mark = 0;
        this.entries = new EntryList();
        this.attributes = new AttributeList();
        this.spare = new EntryCache();
    }
    
    /**
     * Adds up the size field of every entry in list order. An empty list gives 0.
     */
    int totalSize() {
        int n = 0;
        for (int i = 0; i < this.entries.size(); ++i) {
            n += this.entries.get(i).size;
        }
        return n;
    }
    
    /**
     * Returns the position of the first attribute whose id equals n, or -1 when no attribute
     * matches.
     */
    int indexOfId(final int n) {
        for (int i = 0; i < this.attributes.size(); ++i) {
            if (this.attributes.get(i).id == n) {
                return i;
            }
        }
        return -1;
    }
    
    // the last offset that no attribute refers to
    long lastUnusedOffset() {
        if (this.offsets.isEmpty()) {
            return 0L;
        }
        // Walks backwards, so the highest-indexed unreferenced offset wins. With offsets [10, 20,
        // 30] and attributes referring to indexes 0 and 2, index 2 is skipped and 20 is returned.
        // A return of 0 can mean either an empty list or that every offset is referenced.
        for (int i = this.offsets.size() - 1; i >= 0; --i) {
            // Passes the list index i rather than the offset value, because attributes refer to
            // offsets by position.
            final int indexOfOffset = this.indexOfOffset(i);
            if (indexOfOffset < 0) {
                return this.offsets.get(i);
            }
        }
        return 0L;
    }
    
    /**
     * Returns the first attribute whose offsetIndex equals n, or -1 when no attribute refers to
     * that offset position.
     */
    int indexOfOffset(final int n) {
        for (int i = 0; i < this.attributes.size(); ++i) {
            if (this.attributes.get(i).offsetIndex == n) {
                return i;
            }
        }
        return -1;
    }
    
    boolean hasFlaggedEntry() {
        if (this.entries != null && this.entries.size() > 0) {
            for (int count = this.entries.size(), i = 0; i < count; ++i) {
                // True as soon as any entry carries this exact signature value. A null or empty
                // entry list gives false.
                if (this.entries.get(i).signature == 116459265L) {
                    return true;
                }
            }
        }
        return false;
    }
}
