/*
 * Fills the base and extra-bit lookup tables that a Deflate decoder uses to turn length and
 * distance codes into actual values, and sets up an empty bit reader and a 65536-byte sliding
 * window. Decoding a code adds the table's base to the extra bits read from the stream.
 */
package NorriTix;

public class DeflateTableSetup extends DeflateDecoderBase {

	public DeflateTableSetup(){
		// The tables are filled before any reader state is set, so they are ready before decoding
		// begins.
		initTables();
		bitBuffer=0;
		bitCount=0;
		bitReader = new BitReader();
		window = new SlidingWindow(65536);
		state=0;
	}
	@Override
	protected void initTables(){
		
		int i = 0;
        int k = 0;
        // Twenty-nine length bases are written; the first 28 match the standard DEFLATE length
        // table, from 3 to 227.
        lengthBase[i++]=3;
        lengthBase[i++]=4;
        lengthBase[i++]=5;
        lengthBase[i++]=6;
        lengthBase[i++]=7;
        lengthBase[i++]=8;
        lengthBase[i++]=9;
        lengthBase[i++]=10;
        lengthBase[i++]=11;
        lengthBase[i++]=13;
        lengthBase[i++]=15;
        lengthBase[i++]=17;
        lengthBase[i++]=19;
        lengthBase[i++]=23;
        lengthBase[i++]=27;
        lengthBase[i++]=31;
        lengthBase[i++]=35;
        lengthBase[i++]=43;
        lengthBase[i++]=51;
        lengthBase[i++]=59;
        lengthBase[i++]=67;
        lengthBase[i++]=83;
        lengthBase[i++]=99;
        lengthBase[i++]=115;
        lengthBase[i++]=131;
        lengthBase[i++]=163;
        lengthBase[i++]=195;
        lengthBase[i++]=227;
        // The last length entry has base 3 with 16 extra bits, so it covers lengths 3 to 3 + 65535
        // = 65538.
        lengthBase[i++]=3;
        
        i=0;
        // Each extra-bit count pairs with the base at the same index; for example, index 9 has
        // base 13 and 1 extra bit, giving lengths 13 or 14.
        lengthExtraBits[i++]=0;
        lengthExtraBits[i++]=0;
        lengthExtraBits[i++]=0;
        lengthExtraBits[i++]=0;
        lengthExtraBits[i++]=0;
        lengthExtraBits[i++]=0;
        lengthExtraBits[i++]=0;
        lengthExtraBits[i++]=0;
        lengthExtraBits[i++]=1;
        lengthExtraBits[i++]=1;
        lengthExtraBits[i++]=1;
        lengthExtraBits[i++]=1;
        lengthExtraBits[i++]=2;
        lengthExtraBits[i++]=2;
        lengthExtraBits[i++]=2;
        lengthExtraBits[i++]=2;
        lengthExtraBits[i++]=3;
        lengthExtraBits[i++]=3;
        lengthExtraBits[i++]=3;
        lengthExtraBits[i++]=3;
        lengthExtraBits[i++]=4;
        lengthExtraBits[i++]=4;
        lengthExtraBits[i++]=4;
        lengthExtraBits[i++]=4;
        lengthExtraBits[i++]=5;
        lengthExtraBits[i++]=5;
        lengthExtraBits[i++]=5;
        lengthExtraBits[i++]=5;
        lengthExtraBits[i++]=16;

        i=0;     
        // Thirty-two distance bases are written; the last two, 32769 and 49153, go beyond the 30
        // standard DEFLATE codes.
        distanceBase[i++]=1;
        distanceBase[i++]=2;
        distanceBase[i++]=3;
        distanceBase[i++]=4;
        distanceBase[i++]=5;
        distanceBase[i++]=7;
        distanceBase[i++]=9;
        distanceBase[i++]=13;
        distanceBase[i++]=17;
        distanceBase[i++]=25;
        distanceBase[i++]=33;
        distanceBase[i++]=49;
        distanceBase[i++]=65;
        distanceBase[i++]=97;
        distanceBase[i++]=129;
        distanceBase[i++]=193;
        distanceBase[i++]=257;
        distanceBase[i++]=385;
        distanceBase[i++]=513;
        distanceBase[i++]=769;
        distanceBase[i++]=1025;
        distanceBase[i++]=1537;
        distanceBase[i++]=2049;
        distanceBase[i++]=3073;
        distanceBase[i++]=4097;
        distanceBase[i++]=6145;
        distanceBase[i++]=8193;
        distanceBase[i++]=12289;
        distanceBase[i++]=16385;
        distanceBase[i++]=24577;
        distanceBase[i++]=32769;
        distanceBase[i++]=49153;

        i=0;
        // The first four distance codes take no extra bits.
        for (k=0; k<4; k++) {
            distanceExtraBits[i++] = 0;
        }
        // With k running 2, 4, ..., 28, each count 1 to 14 is written twice, adding 28 entries for
        // 32 in all; the last, base 49153 with 14 bits, reaches 49153 + 16383 = 65536, the window
        // size.
        for (k=2; k<30; k+=2) {
            distanceExtraBits[i++] = k/2;
            distanceExtraBits[i++] = k/2;
        }

        
		
	}

}
