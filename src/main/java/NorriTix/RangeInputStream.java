/*
 * InputStream over the byte window [start, start + count) of a RandomAccessSource. Reads are
 * clipped to the window end and advance an absolute position; getPosition and getLength are
 * relative to start. For example, start 100 and count 50 give end 150, and after 20 bytes are read
 * getPosition is 20 and available is 30. By default each read seeks the source first; with noSeek
 * set, only skip and the constructor move it. close leaves the source open.
 */
package NorriTix;

import java.io.IOException;
import java.io.InputStream;

class RangeInputStream extends InputStream implements Seekable {
	/*
	 * Overrides available(), read(), read(byte[], int, int), skip(long) and close().
	 * mark(int), reset() and markSupported() are not implemented.
	 */
	
	RandomAccessSource source;
	/**
	 * position and end are absolute offsets in the source; start is kept to report relative
	 * values.
	 */
	long   position, end, start;
	/**
	 * When set, reads assume the source already sits at position.
	 */
	boolean noSeek=false;
	
	public RangeInputStream(RandomAccessSource src, long start, long count) {
		this.source = src;
		this.start = start;
		this.position = this.start;
		this.end = this.start + count;
		this.noSeek = false;
		
		try {
			src.seek(position);
		} catch (IOException ex) {
			throw new ArchiveException(ex);
		}
	}
	
	public void setNoSeek(boolean value) {
		this.noSeek = value;
	}
	
	@Override
	public int available() {
		return (int)(end - position);
	}

	@Override
	public int read() throws IOException {
		if (position == end)
			return -1;
		
		if (!noSeek)
			source.seek(position);
		position++;
		return source.readByte() & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		int c;
		
		// A request past the window end is shortened; -1 is returned only when nothing is left.
		if (len > end - position) {
			len = (int)(end - position);
			if (len == 0)
				return -1;
		}
		
		try {
			if (!noSeek)
				source.seek(position);
			c = source.read(b, off, len);
			if (c > 0)
				position += c;
			return c;
		} catch (IOException ex) {
			throw new ArchiveException(ex);
		}
	}

	@Override
	public long skip(long n) {
		// A negative skip moves nothing; a larger one stops at the window end.
		if (n < 0)
			return 0;
		
		if (n > end - position) {
			n = end - position;
		}
		
		position += n;
		
		// without per-read seeking the source has to be moved here
		if (noSeek) {
			try {
				source.seek(position);
			} catch (IOException ex) {
				throw new ArchiveException(ex);
			}
		}
		return n;
	}
	
	@Override
	public long getPosition() {
		return position - start;
	}

	@Override
	public void close() {
		
	}

	@Override
	public long getLength() {
		return end - start;
	}

	@Override
	public InputStream getInputStream() {
		return this;
	}
}
