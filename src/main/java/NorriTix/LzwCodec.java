/*
 * Compresses and decompresses byte streams with variable-width LZW behind a three-byte header.
 * compress hashes (prefix code, next byte) pairs into the static keyTable and codeTable. It packs
 * codes of 9 to 16 bits, oldest in the low bits, into a 64-bit buffer and writes them out 32 bits
 * at a time. decompress checks the header, reads codes through a CodeReader and rebuilds the
 * dictionary as byte arrays, resetting on code 256 when the header allows it. Both report every
 * chunk they write to an optional listener, along with a position and a percentage of rowSize.
 */
package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LzwCodec
{
    /**
     * Number of slots in the open-addressing hash table; probing wraps around modulo this size.
     */
    private static int HSIZE = 69019;

    /**
     * keyTable holds (byte << 16 | prefix) keys with -1 marking an empty slot, and codeTable holds
     * the code assigned at the same slot; both are shared by every compress call and cleared at
     * its start.
     */
    private static int [] keyTable = new int [HSIZE];
    private static int [] codeTable = new int [HSIZE];

    public static void compress(
        InputStream in,
        OutputStream out,
        ResultListener2 listener,
        long rowSize
    )
    throws IOException
    {
        int fcode;
        int dataByte;
        short c;
        int ent;
        int disp;
        // Codes start 9 bits wide, and max is the freeEnt bound beyond which the width grows.
        int bits = 9;
        int max = (1 << bits);

        // Codes 0 to 255 are literal bytes and 256 is never assigned, because the decoder treats
        // it as a reset code, so new entries start at 257.
        int freeEnt = 1+256;

        long streamPos = 0;
        long streamEnd = 0;
        boolean tableFull = false;

        // cBuff holds pending output bits with the oldest code in the low bits, and freeBits
        // counts how many of those bits are filled.
        long cBuff = 0;
        int freeBits = 0;

        // Header: two magic bytes, then a flags byte whose low five bits give the widest code (16
        // here) and whose top bit enables the reset code in decompress.
        out.write( 0x1F );
        out.write( 0x9D );
        out.write( 0x90 );

        for (int i = 0; i < HSIZE; ++i)
        { keyTable[i] = -1; }

        ent = 0;

        while ((dataByte = in.read()) != -1)
        {
            c = (short) (dataByte & 255);
            ++streamPos;

            // The first byte only seeds the current prefix, and no code is emitted for it.
            if ( streamPos <= 1L)
            {
                ent = c;

                continue;
            }

            // The width grows once freeEnt passes max: at 513 with 9 bits it becomes 10 bits with
            // max 1024. At 16 bits max is 65535, and passing that marks the table full so no more
            // codes are added.
            if ( tableFull == false && freeEnt > max )
            {
            	if( bits < 16 )
            	{
            		++bits;
            		if( bits >= 16 )
            			max = ( 1 << bits ) - 1;
                	else
                		max = 1 << bits;
            	}
            	else
            	{
            		tableFull = true;
            	}
            }

            // Both c << 8 and ent fit in 16 bits, so fcode stays below 65536 and lands inside the
            // table, while key encodes the pair exactly.
            fcode = (c << 8) ^ ent;
            int key = (c << 16) | ent;
            int i = fcode;
            // On a collision the probe steps back by disp, wrapping around, until it finds the key
            // or an empty slot.
            disp = HSIZE - i - 1;

            if ((keyTable[i] != -1) && (keyTable[i] != key))
            {
                do
                {
                    if ((i -= disp) < 0)
                    { i += HSIZE; }
                }

                while ((keyTable[i] != key) && (keyTable[i] != -1));
            }

            // An empty slot means the pair is new: the current prefix code is emitted, the pair
            // takes the next code if the table has room, and the prefix restarts at this byte. A
            // found slot extends the prefix silently.
            if (keyTable[i] == -1)
            {
                int codeValue;

                codeValue = ent;
                cBuff = cBuff | ((long) codeValue << freeBits);
                freeBits += bits;

                // Once more than 32 bits are filled, the low 32 go out as four bytes and the rest
                // shift down; with widths up to 16 the buffer never holds more than 48 bits.
                if ( freeBits > 32 )
                {
                    byte[] chunk = toBytes( cBuff );

                    if( listener != null )
                    {
                        int percent = 0;
                        // The percentage is streamPos against rowSize, so 250 of 1000 bytes gives
                        // 25, and a zero rowSize reports 0.
                        if( rowSize != 0 )
                        	percent = (int) (100 * streamPos / rowSize);

                        listener.reportChunk( chunk, "", streamPos, percent );
                    }

                    out.write( chunk, 0, chunk.length );
                    cBuff >>= 32; // 32 bits was written.
                    freeBits -= 32;
                }

                if( tableFull == false )
                {
                	keyTable[i] = key;
                	codeTable[i] = freeEnt++;
                }

                ent = c;
            }
            else
            {
                ent = codeTable[i];
            }
        }

        // output the final code.
        if ( streamPos > 0 )
        {
            // The final prefix code is flushed with the same width check as in the loop, since the
            // last byte may have pushed freeEnt past max.
            if ( tableFull == false && freeEnt > max && bits < 16 )
            {
                ++bits;
            }

            int codeValue;

            codeValue = ent;
            cBuff = cBuff | ((long) codeValue << freeBits);

            freeBits += bits;

            if (freeBits > 32)
            {
                byte[] chunk = toBytes( cBuff );

                if( listener != null )
                {
                    int percent = 0;
                    if( rowSize != 0 )
                    	percent = (int) (100 * streamPos / rowSize);

                    listener.reportChunk( chunk, "", streamPos, percent );
                }

                out.write( chunk, 0, chunk.length );
                cBuff >>= 32; // 32 bits was written.
                freeBits -= 32;
            }

            // Leftover bits are written low byte first, at most four bytes, and the last byte is
            // padded with zero bits; 9 leftover bits produce two bytes.
            int i = 0;
            while ( freeBits > 0 && i < 4)
            {
                byte b = (byte) (cBuff & 0xff);
                if( listener != null )
                {
                    int percent = 0;
                    if( rowSize != 0 )
                    	percent = (int) (100 * streamPos / rowSize);

                    listener.reportChunk( new byte[] { b }, "", streamPos, percent );
                }

                out.write( b );
                cBuff >>= 8;
                freeBits -= 8;
                ++i;
            }
        }
    }

	/**
	 * Returns the low 32 bits of r as four bytes, least significant first.
	 */
	private static byte[] toBytes( final long r )
	{
		long m = r;
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte)(m & 0xff);
			m >>>= 8;
		}
		return b;
	}

    public static void decompress(
        InputStream in,
        OutputStream out,
        ResultListener2 listener,
        long rowSize
    )
    throws IOException
    {
        // bytesRead counts the bytes consumed, header included, and feeds the reported position
        // and percentage.
        int dataByte = 0;
        long bytesRead = 1L;

        dataByte = in.read();

        if (dataByte < 0)
        { throw new ArchiveException( 102, "Unable to read magic number" ); }

        int magic = (dataByte & 0xff) << 8;

        ++bytesRead;

        dataByte = in.read();

        if (dataByte < 0)
        { throw new ArchiveException( 102, "Unable to read magic number" ); }

        magic += (dataByte & 0xff);

        // The two magic bytes must be 0x1F followed by 0x9D, which is the pair compress writes.
        if ( magic != (31 << 8) + 157 /*8093*/ )
        { throw new ArchiveException( 102, "Invalid input magic number." ); }


        ++bytesRead;

        dataByte = in.read();
        if (dataByte < 0)
        { throw new ArchiveException( 102, "Unable to read header" ); }


        // The top bit enables code 256 as a dictionary reset, the low five bits give the largest
        // width (no more than 16), and bits 5 and 6 must be clear.
        boolean zipFile = (dataByte & 0x80) > 0;

        int maxBits = dataByte & 31; // 0x1f
        if (maxBits > 16)
        {
            throw new ArchiveException(
                102,
                "Data compressed with " + maxBits +
                  " but can only handle 16."
            );
        }

        if ( (dataByte & 32) > 0 )
        {
            throw new ArchiveException(
                102,
                "Header extension bit set"
            );
        }

        if ((dataByte & 64) > 0)
        {
            throw new ArchiveException(
                102,
                "Header bit 6 set"
            );
        }
        // got the header
        int bits = 9;
        int maxCode = (1 << bits) - 1;

        int incode;
        boolean canRead = true;
        byte[] lastEntry = null;

        // The dictionary has one slot per possible code at maxBits; slots below 256 stay null
        // because those codes are literal bytes.
        byte[][] packages = new byte[ 1 << maxBits][];

        // The first assignable code is 256, or 257 when 256 is reserved for resets.
        int packId = 256;

        if (zipFile)
        { packId = 257; }

        // - still reading input and still reading bits buffered
        // or no more input but still reading bits buffered
        CodeReader codeReader = new CodeReader();

        // Runs while input remains or while enough bits stay buffered to form a whole code.
        while ((canRead) || (codeReader.availableBits() >= bits))
        {
            // When the next code to assign exceeds the current maximum, the reader skips to a
            // boundary based on the old width and clears its buffer, then the width grows; packId
            // 512 at 9 bits gives 10 bits and maxCode 1023.
            if ( packId > maxCode && bits < maxBits)
            {
                // add a bit
                codeReader.skipToByte( bits );

                // clear buffer
                codeReader.clear();
                ++bits;
                maxCode = (1 + maxCode) * 2 - 1;
            }

            // Input is read only while the reader has room for the current width, and a read of
            // zero bytes or fewer marks the input as ended.
            if ( (canRead) && (codeReader.hasFreeBits(bits)))
            {
                int bytesReadNow = codeReader.readBytes( in );
                bytesRead += (bytesReadNow > 0) ?
                               bytesReadNow : 0;
                canRead = bytesReadNow > 0;
            }

            if ( (canRead == false) && (codeReader.availableBits() < bits))
            {
                break;
            }

            // read the next code
            incode = codeReader.readCode( bits );

            if (zipFile)
            {
                // In reset mode, code 256 discards the dictionary and restarts at 9-bit codes from
                // 257 with no previous entry.
                if (incode == 256)
                {
                    codeReader.skipToByte( bits );

                    // clear buffer
                    codeReader.clear();
                    packages = new byte[ 1 << maxBits][];

                    packId = 256 + 1;
                    bits = 9;
                    maxCode = (1 << bits) - 1;
                    lastEntry = null;

                    continue;
                }
            }

            // A known dictionary code yields its bytes. An undefined code above 255 is the entry
            // being defined right now, so it is the previous entry plus its own first byte (AB
            // gives ABA). Anything else is a literal byte.
            byte[] newpackage = null;

            if( incode > 255 && packages[incode] != null && packages[incode].length > 0 )
            {
            newpackage = packages[incode];
            }
            else if( lastEntry != null && incode > 255 && ( packages[incode] == null || packages[incode].length == 0 ) )
            {
            newpackage = appendByte( lastEntry, lastEntry[0] );
            }
            else
            {
            newpackage = new byte[] { (byte) incode };
            }

            if( listener != null )
            {
                int percent = 0;
                if( rowSize != 0 )
                	percent = (int) (100 * bytesRead / rowSize);

                listener.reportChunk( newpackage, "", bytesRead, percent );
            }

            if( out != null )
            	out.write( newpackage );

            // Each output after the first defines an entry made of the previous output plus this
            // output's first byte, until the dictionary is full.
            if ( lastEntry != null && packId < packages.length )
            {
            packages[ packId++ ] = appendByte( lastEntry, newpackage[0] );
            }

            lastEntry = newpackage;
        }
    }

	/**
	 * Returns a new array one byte longer than src, with p at the end and src left unchanged.
	 */
	private static byte[] appendByte( byte[] src, byte p )
	{
		byte[] res = new byte[ src.length + 1 ];
		for( int i = 0; i < src.length; i++ )
			res[i] = src[i];

		res[ src.length ] = p;
		return res;
	}
}
