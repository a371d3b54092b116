/*
 * Reuses one String for each distinct run of characters taken from a StringBuilder. intern hashes
 * the range with a per-instance seed, searches the chained bucket for an equal string, and creates
 * a new String only when none is found. The table starts at 32 buckets and doubles as entries are
 * added.
 */
package NorriTix;

class StringInterner {

    private Entry[] table;
    private int size;
    private int mask = 31;
    private int seed;

    public StringInterner()
    {
        table = new Entry[mask + 1];

        // The seed differs per instance, so the bucket layout is not fixed across instances.
        this.seed = (int) SeedGenerator.nextSeed();
    }

    public String intern(StringBuilder sb, int start, int endIndex)
    {
        int len = endIndex - start;
        // An empty or reversed range returns "" without touching the table.
        if(len <= 0) return "";

        int h_= seed + len;
        int hash;
        int pos = start;

        h_ += (h_ << 7) ^ sb.charAt(pos++);

        while(pos < endIndex) {
            h_ += (h_ << 7) ^ sb.charAt(pos++);
        }

        // These shifts mix high bits into the low bits that the mask selects.
        h_ -= h_ >> 17;
        h_ -= h_ >> 11;
        hash = h_ - (h_ >> 5);

        //1. Step: find existing one: search loop:
        Entry e = table[hash & mask];
        while(e != null){
            // The stored hash is a cheap filter before the character-by-character comparison.
            if(e.hash == hash)
            {
                if(matches(e.value, sb, start, endIndex)) {
                    return e.value;
                }
            }

            e = e.next;
        }

        return insert(sb.substring(start, endIndex), hash);
    }

    private String insert(String value, int hash) {

        int index = hash & mask;

        Entry e = new Entry(value, hash, table[index]);
        table[index] = e;
        // The check compares before incrementing, so the 32nd insert into 32 buckets doubles the
        // table to 64 buckets with mask 63.
        if (size++ == mask) resize();

        return value;
    }

    private void resize() {
        int newMask = (mask << 1) + 1;
        Entry newTable[] = new Entry[newMask + 1] ;

        Entry tab[] = table;
        // Each entry moves to bucket hash & newMask; chains come out reversed, which does not
        // affect lookups.
        for (int i=0; i < tab.length; ++i) {
            for(Entry e = tab[i]; e != null; ) {

                Entry next = e.next;
                int index = e.hash & newMask;

                e.next = newTable[index];
                newTable[index] = e;

                e = next;
            }
        }

        table = newTable;
        mask = newMask;
    }

    class Entry {
        public String value;
        public int hash;
        public Entry next;

        public Entry(String value, int hash, Entry next)
        {
            this.value = value;
            this.hash = hash;
            this.next = next;
        }
    }

    /**
     * Equal only when the range has the string's length and every character matches.
     */
    public static boolean matches(String value, StringBuilder data, int off, int j)
    {
        int len_ = j - off;
        if(len_ != value.length()) return false;

        for(int i=0; i < len_; i++) {
            if(value.charAt(i) != data.charAt(off + i)) return false;
        }

        return true;
    }
}
