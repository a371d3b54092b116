package NorriTix;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream that reads the segments of a file one after another and passes the bytes read to the storer.
 * It also computes a digest per segment and sets it back on the segment's entry.
 */
class ChainedSegmentStream extends InputStream implements Seekable
{
	/** total bytes read */
	private long bytesRead;
	/** current stream we are reading from */
	private InputStream currentStream;
	/** lookup for the segment entries */
	private SegmentManifest mf;
	/** reference to the segment information */
	private SegmentInfo segInfo;
	/** receives the bytes read and opens segment sources */
	private SegmentStorer storer;
	/** number of bytes read from the segments already closed */
	private long completedBytes;
	/** a flag that shows if we opened a stream for reading a particular chunk */
	private boolean segmentOpen;
	/** index of the segment we are currently reading from */
	private int segmentIndex;
	/** buffer to use for single byte read */
	private byte[] sinBuf;
	/** the digest implementation */
	private DigestHelper dh;
	
	/** the expected length of the current source chunk */
	private long segmentLength;
	/** the actual bytes we have read from the current chunk */
	private long segmentBytesRead;
	
	/**
	 * constructor
	 * @param segInfo the segment information so we can figure out where to read from.
	 */
	public ChainedSegmentStream(SegmentInfo segInfo,SegmentManifest mf,SegmentStorer storer)
	{
		super();
		this.bytesRead = 0;
		this.completedBytes = 0;
		this.currentStream = null;
		this.segInfo = null;
		this.storer = null;
		this.mf = null;
		this.segmentOpen = false;
		this.segmentIndex = 0;
		this.sinBuf = new byte[1];
		this.dh = new DigestHelper();
		this.segmentBytesRead = 0;
		this.segmentLength = 0;
		this.storer = storer;
		this.segInfo = segInfo;
		this.mf = mf;
	}

	@Override
	public int read() throws IOException
	{
	    // Masking with 0xFF keeps byte 0xFF as 255 so it is not mistaken for end of stream (-1).
	    int n = read(sinBuf,0,1);
	    return n > 0 ? (sinBuf[0] & 0xFF) : -1;
	}

	/**
	 * Returns bytes from at most one segment per call, so reads may be short. Returns -1 once all
	 * segments are used up, and also when len is 0.
	 */
	@Override
	public int read(byte[] dst, int ofs, int len)
	{
		int retval = -1;
		// openNextSegment may skip unopenable entries and move segmentIndex to the end, which ends
		// the loop with -1.
		while(len > 0 && segmentIndex < segInfo.segments.count())
		{
			if (!this.segmentOpen)
			{
				this.openNextSegment();
			}
			else if (this.currentStream == null)
			{
				break;
			}
			else
			{
				// The read is capped at the segment's expected length so a stream is not read past
				// its own segment.
				long a = segmentLength - segmentBytesRead;
				if(a > len)
				{
					a = len;
				}
				
				try
				{
					int n = currentStream.read(dst, ofs, (int)a);
					if(n > 0)
					{
						dh.update(dst, ofs, n);
						segmentBytesRead += n;
						bytesRead += n;
					}
					
					// A segment ends on early end-of-stream or at its expected length. The
					// manifest then records the bytes actually read.
					if(n <= 0 || segmentBytesRead >= segmentLength)
					{
						closeCurrentSegment();
					}
					
					if(n > 0)
					{
						retval = n;
						break;
					}
				}
				catch (IOException e)
				{
					throw new ArchiveException(e);
				}
			}
		}
		
		if(retval > 0)
		{
			// The storer receives every returned byte exactly once, after the digest has been
			// updated.
			storer.write(dst, ofs, retval);
		}
		return retval;
	}

	/**
	 * This closes the stream whether it came from the manifest entry or from the storer.
	 * segmentIndex advances even when no stream is open, so a second close skips a segment.
	 */
	private void closeCurrentSegment()
	{
		completedBytes += segmentBytesRead;
		if(currentStream != null)
		{
			try
			{
				segmentOpen = false;
				currentStream.close();
				currentStream = null;
				if(segmentIndex >= 0 && segmentIndex < segInfo.segments.count())
				{
					ManifestEntry mfe = mf.getEntry(segInfo.segments.keyAt(segmentIndex));
					// The digest covers only this segment's bytes, because openNextSegment resets
					// it.
					mfe.digest = dh.digest();
					mfe.digestSet = true;
					mfe.length = segmentBytesRead;
				}
			}
			catch (IOException e)
			{
				throw new ArchiveException(e);
			}
		}
		segmentIndex++;
		segmentLength = 0;
		segmentBytesRead = 0;
	}
	
	/**
	 * return total number of bytes read
	 * @return Total number of bytes reads so far
	 */
	@Override
	public long getBytesRead()
	{
		return bytesRead;
	}

	/**
	 * return number of bytes read from the segments already closed
	 * @return the number of bytes read so far
	 */
	@Override
	public long getCompletedBytes()
	{
		return completedBytes;
	}

	/**
	 * returns the inputstream that we are seeking from
	 */
	@Override
	public InputStream getInputStream()
	{
		return this;
	}

	@Override
	public void close()
	{
		closeCurrentSegment();
		return;
	}

	/**
	 * open stream to read the next segment in our file
	 */
	private void openNextSegment()
	{
		// Starting a segment resets the digest and counters, so each manifest entry gets its own
		// digest.
		dh.reset();
		segmentBytesRead = 0;
		segmentLength = 0;
		
		while(segmentIndex < segInfo.segments.count())
		{
			ManifestEntry mfe = mf.getEntry(segInfo.segments.keyAt(segmentIndex));
			// A stream already attached to the entry is preferred over opening its location.
			if(mfe.stream != null)
			{
				currentStream = mfe.stream;
			}
			else
			{
				currentStream = storer.openInput(mfe.location);
			}
			
			if(currentStream != null)
			{
				segmentOpen = true;
				segmentLength = mfe.length;
				break;
			}
			segmentIndex++;
		}
	}
	
}
