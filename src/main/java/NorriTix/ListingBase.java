/*
 * Relays listing callbacks to a ListingContext and does nothing when no listener is set. Integer
 * values, counts and blocks are relayed only while isActive returns true, which by default means
 * isSuppressed is false. Because isSuppressed returns false here, all of them pass unless a
 * subclass overrides either method. Flag and pair callbacks are ignored.
 */
package NorriTix;

abstract class ListingBase {

    protected ListingContext listener;

    public ListingBase(ListingContext listener) {
        this.listener = listener;
    }

    /**
     * Subclasses override this to hold back int values, counts and blocks; the other relayed
     * callbacks ignore it.
     */
    protected boolean isSuppressed() {
        return false;
    }

    /**
     * Whether int values, counts and blocks are forwarded: by default while they are not
     * suppressed. Subclasses may say instead when their source is active.
     */
    protected boolean isActive() {
        return !isSuppressed();
    }


    public void onIntValue(int values) {
        if( this.listener != null && isActive() ) {
            this.listener.fireIntValue(values);
        }
    }

    public void onStringValue(int idx, String str) {
        if( this.listener != null ) {
            this.listener.fireStringValue(idx, str);
        }
    }

    /**
     * No-op: flags are not relayed to the listener unless a subclass overrides this.
     */
    public void onFlags(int a, int b, boolean[] flags) {
    }

    public void onPair(String name, String value) {
    }

    public void onTriple(int b, String c, String d) {
        if( this.listener != null ) {
            this.listener.fireTriple(b, c, d);
        }
    }

    public void onRange(int keyBits, long start, long end, int pageNo) {
        if( this.listener != null ) {
            this.listener.fireRange(keyBits, start, end, pageNo);
        }
    }

    public void onBytes(byte[] data, String a, String b, String c, boolean[] flags) {
        if( this.listener != null ) {
            this.listener.fireBytes(data, a, b, c, flags);
        }
    }

    public void onMessage(String message) {
        if( this.listener != null ) {
            this.listener.fireMessage(message);
        }
    }

    public void onCount(int count) {
        if( this.listener != null && isActive() ) {
            this.listener.fireCount(count);
        }
    }

    public void onBlock(int number, long size, int offset, byte[] data) {
        if( this.listener != null && isActive() ) {
            this.listener.fireBlock(number, size, offset, data);
        }
    }

}
