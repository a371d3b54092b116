/*
 * Stores chars in an array addressed by absolute positions: every read or write subtracts
 * baseOffset from the given position to get the array index. Single chars, byte-sized
 * little-endian 16- and 32-bit values and ranged copies all use that mapping, and the head and
 * tail cursors hand out positions in the same space.
 */
package NorriTix;

class CharBuffer {
    private char[] chars;
    private int size;
    /**
     * Public and static, so changing it shifts the position mapping for every instance at once.
     */
    public static int baseOffset = 5439552;

    public CharBuffer( int n ) {
        // Allocates 24 extra slots, so valid positions run from baseOffset to baseOffset + n + 23.
        chars = new char[ n + 12 + 12 ];
        size = n;
    }

    public BufferCursor headCursor() {
        // The head sits at index size; with n = 10 it is position baseOffset + 10.
        return new BufferCursor( this, size + baseOffset );
    }

    public BufferMark tailCursor() {
        // The tail is 12 slots past the head, which leaves 12 more slots before the end of the
        // array.
        return new BufferMark( this, size + baseOffset + 12 );
    }

    public char[] readChars( int position, int length ) {
        char[] result = new char[ length ];
        for ( int i = 0; i < length; i++ ) {
            result[ i ] = chars[ position + i - baseOffset ];
        }

        return result;
    }

    public void writeChars( int position, char[] chars ) {
        for ( int i = 0; i < chars.length; i++ ) {
            this.chars[ position + i - baseOffset ] = chars[ i ];
        }
    }

    public char readChar( int position ) {
        return chars[ position - baseOffset ];
    }

    public void writeChar( int position, char a ) {
        chars[ position - baseOffset ] = a;
    }

    public long readUnsignedInt( int position ) {
        char a = readChar( position );
        char b = readChar( position + 1 );
        char c = readChar( position + 2 );
        char d = readChar( position + 3 );
        // Little-endian: the char at position is the low byte. Chars are not masked here, so each
        // is expected to hold 0..255, as writeUnsignedInt stores them.
        int result = ( d << 24 ) + ( c << 16 ) + ( b << 8 ) + a;
        // Masking to 32 bits keeps large values positive: four stored 0xFF bytes give 4294967295,
        // not -1.
        return 0xffffffffL & (long)result;
    }

    public void writeUnsignedInt( int position, long a ) {
        // Each byte is masked to 0xff before storing; writing 0x01020304 stores 04, 03, 02, 01 at
        // position through position + 3.
        char d = (char)( ( a >>> 24 ) & 0xff );
        char c = (char)( ( a >>> 16 ) & 0xff );
        char b = (char)( ( a >>> 8 ) & 0xff );
        char alt = (char)( a & 0xff );
        writeChar( position, alt );
        writeChar( position + 1, b );
        writeChar( position + 2, c );
        writeChar( position + 3, d );
    }

    public int readUnsignedShort( int position ) {
        char a = readChar( position );
        char b = readChar( position + 1 );
        return 0xffff & ( ( b << 8 ) + a );
    }

    public void writeUnsignedShort( int position, int a ) {
        char b = (char)( ( a >>> 8 ) & 0xff );
        char alt = (char)( a & 0xff );
        writeChar( position, alt );
        writeChar( position + 1, b );
    }

    public void copyChars( BufferMark destination, BufferMark source, int length ) {
        int sourcePosition = source.getPosition();
        int destinationPosition = destination.getPosition();
        for ( int i = 0; i < length; i++ ) {
            // Copies in ascending order, one char at a time.
            chars[ destinationPosition + i - baseOffset ] = chars[ sourcePosition + i - baseOffset ];
        }
    }
}
