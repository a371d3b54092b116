/*
 * Decodes gzip or deflate content that arrives in chunks, and separately gzip-compresses data into
 * an in-memory stream. setEncoding must run first: it allocates the 64 KB scratch and output
 * buffers and creates the wrapper that decodeChunk inflates with. decodeChunk stages bytes until
 * the gzip header or zlib prefix is complete, strips it once, then inflates every later chunk
 * directly into outputBuffer. The getOutput methods expose that buffer until the next call clears
 * it.
 */
package NorriTix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

class ContentCodec {

	/**
	 * Selects which wrapper field setEncoding fills and decodeChunk reads, so it must not change
	 * between those two calls.
	 */
	private boolean autoDecode = true;

	private InflaterWrapper inflater = null;
	private InflaterWrapper deflater = null;
	/**
	 * Staging buffer for raw input until the whole gzip header is present; null once the header is
	 * stripped, or when the encoding is deflate.
	 */
	private GrowableBuffer gzipStream = null;
	private GrowableBuffer outputBuffer = null;
	private byte[] chunkBuffer = null;
	private String encoding = null;
	private InputStream resultStream = null;
	private boolean finished = false;
	/**
	 * Staging buffer for deflate input until two bytes are available to test for a zlib prefix.
	 */
	private GrowableBuffer deflateStream = null;
	
	/**
	 * Keeps chunkBuffer, autoDecode and finished; setEncoding is needed again before decodeChunk,
	 * since both wrappers become null.
	 */
	public void reset() {
		this.inflater = null;
		this.deflater = null;
		this.gzipStream = null;
		if (this.outputBuffer != null) {
			this.outputBuffer.reset();
		}
		this.encoding = null;
		this.resultStream = null;
		this.deflateStream = null;
	}
	
	public boolean isAutoDecode() {
		return autoDecode;
	}

	public void setAutoDecode(boolean autoDecode) {
		this.autoDecode = autoDecode;
	}
	
	public String getEncoding() {
		return this.encoding;
	}
	
	/**
	 * Values other than "gzip" and "deflate" are ignored and leave the previous state; a null
	 * value throws from equals.
	 */
	public void setEncoding(String value) {	    
	    if (value.equals("gzip") || value.equals("deflate")) {
	    	this.gzipStream = value.equals("gzip") ? new GrowableBuffer() : null;
        	this.deflateStream = value.equals("deflate") ? new GrowableBuffer() : null;
        	
        	if (this.chunkBuffer == null) {
        		this.chunkBuffer = new byte[65536];
        	}
        	if (this.outputBuffer == null) {
        		this.outputBuffer = new GrowableBuffer(65536);
        	}
        	else {
        		this.outputBuffer.reset();
        	}
	    	if (this.autoDecode) {
        		this.deflater = new InflaterWrapper();
        	}
        	else {
        		this.inflater = new InflaterWrapper();
        	}
	    	this.encoding = value;
	    }
	}
	
	/**
	 * Returns false while header bytes are still missing, keeping them staged for the next call;
	 * outputBuffer changes only on a true return.
	 */
	public boolean decodeChunk(byte[] chunk, int offset, int len) {
	    if (this.gzipStream != null) {
	    	this.gzipStream.write(chunk, offset, len);
	        int pos = 0;
	        byte[] buffer = this.gzipStream.toArray();
	        if (buffer.length < (pos + 3)) {
	        	return false;
	        }
	        else {
	        	if (buffer[pos++] != (byte) 0x1f || buffer[pos++] != (byte) 0x8b || buffer[pos++] != (byte) 0x8) {
	        		throw new ArchiveException(102, "The GZIP header is invalid.");
	        	}
	        	else {
	        		// pos is 3 here, so a 10-byte fixed header is required: FLG, four MTIME bytes,
	        		// XFL and OS.
	        		if (buffer.length < (pos + 7)) {
	        			return false;
	    	        }
	        		else {
	        			byte flg = buffer[pos++];
	                	if ((flg & 0xe0) != 0) {
	                		throw new ArchiveException(102, "The GZIP header is invalid.");
	                	} 
	                	else {
	                		pos += 6; // Skip MTIME, XFL, OS
	                        // FEXTRA has a little-endian length: for example lo 0x05 and hi 0x01
	                        // give 5 + 256 = 261 bytes to skip.
	                        if ((flg & 4) != 0) {
	                        	if (buffer.length < (pos + 2)) {
	        	        			return false;
	        	        		}
	                        	else {
	                        		byte lo = buffer[pos++];
	                        		int xlen = lo & 0xff;
	                        		byte hi = buffer[pos++];
	                        		xlen += (hi & 0xff) << 8;
	                        		if (buffer.length < (pos + xlen)) {
	                        			return false;
	                        		}
	                        		else {
	                        			for (int k = 0; k < xlen; k++) {
	                        				pos++; // Skip EXTRA subfield
	                        			}
	                        		}
	                        	}
	                        }
	                        // Name and comment are zero-terminated, so pos ends just past the
	                        // terminator. A terminator in the last buffered byte still returns
	                        // false, so one body byte must follow.
	                        if ((flg &  8) != 0) {
	                        	while (pos < buffer.length && buffer[pos++] != (byte) 0) {
	                        	}
	                        	if (pos >= buffer.length) {
	                        		return false;
	                        	}
	                        }
	                        if ((flg & 16) != 0) {
	                        	while (pos < buffer.length && buffer[pos++] != (byte) 0) {
	                        	}
	                        	if (pos >= buffer.length) {
	                        		return false;
	                        	}
	                        }
	                        if ((flg & 2) != 0) {
	                        	if (buffer.length < (pos + 2)) {
	        	        			return false;
	        	        		}
	                        	else {	                        		
	                        		pos += 2; // CRC16
	                        	}
	                        }
	                        // Clearing both staging fields sends this remainder, and every later
	                        // chunk, straight to inflation without header checks.
	                        chunk = ByteUtils.copyRange(buffer, pos, buffer.length - pos);
	                        len = chunk.length;
	                        offset = 0;
	                        this.gzipStream = null;
	                        this.deflateStream = null;
	                	}
	        		}
	        	}
	        }
	    }
	    
	    if (this.deflateStream != null) {
	    	this.deflateStream.write(chunk, offset, len);
	    	if (this.deflateStream.size() < 2) {
	        	return false;
	        } else {
	        	// A first byte of 120 with one of the four listed second bytes counts as a zlib
	        	// prefix; anything else is inflated from byte 0.
	        	byte cmf = this.deflateStream.byteAt(0);
	        	byte flg = this.deflateStream.byteAt(1);
	        	// strip the zlib header if present
	        	if (cmf == (byte) 120 && (flg == (byte) 1 || flg == (byte) 94 || flg == (byte) 156 || flg == (byte) 218)) {
	        		chunk = this.deflateStream.toArrayFrom(2);
	        	}
	        	else {
	        		chunk = this.deflateStream.toArray();
	        	}
	        	len = chunk.length;
	        	offset = 0;
	        	this.deflateStream = null;
	        }
	    }
	    
	    int needed = 0;
	    // Cleared first so the output holds only what this call produced.
	    this.outputBuffer.clear();
	    if (this.autoDecode) {
	    	this.deflater.setInput(chunk, offset, len);
	    	// Runs at least once and repeats while the wrapper reports unconsumed input, draining
	    	// up to 65536 bytes per pass.
	    	do {
	    		int read = this.deflater.inflate(this.chunkBuffer, 0, this.chunkBuffer.length);	
	    		this.outputBuffer.write(this.chunkBuffer, 0, read);       		
	        } while (this.deflater.getRemaining() > 0);
	    } else {
	    	this.inflater.setInput(chunk, offset, len);
	    	do {
	    		int read = this.inflater.inflate(this.chunkBuffer, 0, this.chunkBuffer.length);	
	    		this.outputBuffer.write(this.chunkBuffer, 0, read);       		
	        } while (this.inflater.getRemaining() > 0);
	    }
	    return true;
	}
	
	public byte[] getOutputBytes() {
		return this.outputBuffer.getData();
	}	
	
	public int getOutputLength() {
		return this.outputBuffer.size();
	}	
	
	public byte[] getOutputBuffer() {
		return this.outputBuffer.toArray();
	}

	public boolean isFinished() {
		return this.finished;
	}

	public void setFinished(boolean value) {
		this.finished = value;
	}

	public InputStream getResultStream() {
		return this.resultStream;
	}

	public InputStream gzipCompress(byte[] buffer, InputStream istr) throws IOException {
		// Cleared first so a failed compression leaves getResultStream returning null.
		this.resultStream = null;
        ByteArrayOutputStream msw = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(msw);
        try {
        int read = 0;
        // Buffer bytes come before stream bytes; with neither, the result is an empty gzip member.
        if (buffer != null && buffer.length > 0) {
        	gos.write(buffer, 0, buffer.length);
        }  
        if (istr != null) {
	        byte[] data = new byte[4096];
	        while ((read = istr.read(data, 0, data.length)) > 0) {
	            gos.write(data, 0, read);
	        }
        }  
        // finish writes the gzip trailer; close in finally runs even when reading istr throws.
        gos.finish();
        } finally {
        gos.close();
        }
        this.resultStream = new ByteArrayInputStream(msw.toByteArray());
        return this.resultStream;
	}
}
