/*
 * Compresses caller bytes through a Compressor and writes the produced output to a ByteOutput,
 * optionally XOR-masking each output byte with a key stream first. deflate feeds input in chunks
 * and drains the compressor through fillInput into one shared 4096-byte buffer, and fillInput
 * hands each batch to processOutput. finish flushes pending compressed output, and finishAll ends
 * the compressed stream and pushes whatever remains. writeShort, writeInt and writeLong write
 * values low byte first straight to the output, bypassing compression and masking.
 */
package NorriTix;

import java.io.IOException;

/**
 * Compresses data and writes it to an output, optionally masking the
 * compressed bytes with a key stream.
 */
class DeflateStreamBase {

    protected StreamCipher keyStream = null;
    private byte[] buf = null;
    protected Compressor deflater = null;
    protected ByteOutput output = null;
    
    
    public DeflateStreamBase(ByteOutput os, Compressor def) {
        output = os;
        this.buf = new byte[4096];
        this.deflater = def;
    }
    
    public DeflateStreamBase( ByteOutput os )  { this( os, new ZlibDeflater() ); }
     
    public ByteOutput getOutput() { return this.output; }
    
    /**
     * Sets the compression level; only applies to a {@link ZlibDeflater}.
     * @param level
     */
    public void setLevel(int level) {
    	if (this.deflater instanceof ZlibDeflater) {
    		((ZlibDeflater) deflater).setLevel(level);
    	}
    }
    
    
    private int fillInput() throws IOException {
        int rLen = this.deflater.readOutput( buf , 0, buf.length );
        this.processOutput( buf , rLen );
        return rLen;
    }
    
    /**
     * Each byte is XORed with the next key byte, and the key stream is then updated with the
     * unmasked byte, so bytes must pass through here in the order they are written. An rLen of
     * zero or less writes nothing.
     */
    public void processOutput(byte[] b , int rLen) throws IOException {
    	if (this.keyStream != null ) {
    		 for( int i = 0; i < rLen; i++ ) {
    			 byte n = (byte) (b[i] ^ keyStream.nextKeyByte());
    			this.keyStream.update(b[i]);
    			b[i] = n;
    		 }
     	}
    	
        if( rLen > 0 ) {
            this.output.write(b , 0 , rLen);
        }
    }
    
    public void deflate(byte[] b , int off , int len) throws IOException {
        int read = 0;
        
        while( len > 0 ) {
            // Input is handed over in pieces of at most 1000 bytes: a len of 2500 gives 1000,
            // 1000, then 500.
            read = (len < 1000) ?  len : 1000;
            
            this.deflater.setInput(b , off , read);
            
            //Some data may be buffered so be sure to 'clear'
            while( !this.deflater.needsInput() ) {
                // Fails with an error when a drain produced nothing while the compressor still
                // holds input, so the loop cannot spin forever.
                if( this.fillInput() <= 0 && ! this.deflater.needsInput() ) {
                    throw new IOException("Failed to deflate input.");
                }
            }
            
            len -= read;
            off += read;
        }
    }
    
    public void finish() throws IOException {
        this.deflater.flush();
        
        while( !this.deflater.isFlushed() ) {
            this.fillInput();
        }
        
        this.output.flush();
    }
    
    public void finishAll() throws IOException {
        this.deflater.finish();
        
        //finish deflating input
        while( !this.deflater.isFinished() ) {
            //Buffer deflated data
            if( this.fillInput() <= 0 && ! this.deflater.isFinished() ) {
                throw new ArchiveException(199, "Unable to deflate all input.");
            }
        }
        
        //Push buffered output
        int len = this.deflater.drainOutput( this.buf , 0 , this.buf.length);
        if (len > 0) this.processOutput(this.buf, len);
        this.output.flush();

    }
    
    public void close() throws IOException {
        this.output.close();
    }

    /**
     * Little-endian order: writeInt(0x01020304) emits 04 03 02 01, and writeLong writes the low
     * int before the high int.
     */
    protected void writeShort(int v) throws IOException  {
        this.output.writeByte( (byte) v );
        this.output.writeByte( (byte) (v >> 8) );
    }
    
    protected void writeInt( int v ) throws IOException {
        writeShort(v);
        writeShort( v >> 16 );
    }
    
    protected void writeLong(long v) throws IOException {
        writeInt( (int) v );
        writeInt( (int) (v >> 32) );
    }
}
