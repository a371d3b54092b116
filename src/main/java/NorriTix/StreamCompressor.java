/*
 * Keeps zlib compression and decompression state across calls so a stream can be processed chunk
 * by chunk. compress writes each chunk into a persistent deflater with sync flush and returns only
 * the bytes that chunk produced. feed appends compressed bytes to a growing input stream read by a
 * persistent inflater, and readChunk or decompress pull out the inflated output. feed must run
 * before readChunk, because the inflater is created on the first feed.
 */
package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A class for performing efficient compressing and decompressing for 
 * stream data.
 */
class StreamCompressor {

	private ByteArrayOutputStream buffer = null;
	private GrowableByteStream input = null;
	private ZlibOutputStream deflater = null;
	private ZlibInputStream inflater = null;
	/**
	 * Read only when the deflater is first created, so calling setLevel after the first compress
	 * does not affect the existing deflater.
	 */
	private int level = 4;

	public StreamCompressor() {
	}
	
	/**
	 * Compresses the input data
	 */
	public byte[] compress(byte[] input) throws ArchiveException {	    
		return compress(input, 0, input.length);
	}
	
	/**
	 * Compresses the input data with specified offset and length.
	 */
	public byte[] compress(
			byte[] input, int offset, int length) throws ArchiveException {
	    
		try {
			if (this.buffer == null) {
				this.buffer = new ByteArrayOutputStream();
				this.deflater = new ZlibOutputStream(buffer);
				this.deflater.setSyncFlush(true);
				this.deflater.setLevel(this.level);
			}

			this.deflater.write(input, offset, length);			
			// Sync flush pushes all pending output for this chunk into buffer. The reset that
			// follows empties it, so the next call returns only its own bytes.
			this.deflater.flush();
			byte[] result = this.buffer.toByteArray();
			this.buffer.reset();		
			
			return result;
		}
		catch(IOException e) {
			throw new ArchiveException(e);
		}
    }
	
	/**
	 * Decompresses the input data
	 */
	public byte[] decompress(
			byte[] input, int offset, int length) throws ArchiveException {
		
		feed(input, offset, length);
		
		byte[] buffer = new byte[2000];
		int count = 0;
        ByteAccumulator inputStream = new ByteAccumulator();
        
        // Reads in 2000-byte chunks until read returns zero or less, draining everything the data
        // fed so far can yield.
        while ((count = readChunk(buffer, 0, buffer.length)) > 0) {
            inputStream.append(buffer, 0, count);
        }
        
        return inputStream.toByteArray();
	}
	
	/**
	 * Feeds more data to this decompressor.
	 */
	public void feed(byte[] input, int offset, int length) {
		try {
			// The first feed copies the slice and creates the inflater. Later feeds append to the
			// same stream, so decompression state carries over between chunks.
			if (this.input == null) {
				this.input = new GrowableByteStream(
						ByteUtils.copyRange(
								input, offset, length));	
				
				this.inflater = new ZlibInputStream(this.input);
				this.inflater.setStreaming(true);
				this.inflater.setTolerant(true);
			}
			else {
				this.input.appendBytes(input, offset, length);	
			}
		}
		catch(IOException e) {			
			throw new ArchiveException(e);
		}
	}
	
	/**
	 * Reads decompressed data
	 */
	public int readChunk(byte[] output, int start, int count) { 
		try {
			return this.inflater.read(output, start, count);
		}
		catch(IOException e) {
			throw new ArchiveException(e);
		} 	
	}
	
	public void close() {
		try {
			if (this.deflater != null)
				this.deflater.close();
			
			if (this.inflater != null) {
				this.inflater.close();
			}
		}
		catch(IOException e) {
			throw new ArchiveException(e);	
		}
	}
	
	/**
	 * Sets the compression level.
	 */
	public void setLevel(int level) {
		this.level = level;
	}
}
