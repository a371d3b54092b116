package NorriTix;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *  An OutputStream that can perform file rollovers automatically
 *  based on a given max file size.
 *  A run of '?' characters in the file path is replaced with a
 *  zero-padded sequence number for each new file, e.g. output.??.log
 *  yields output.00.log, output.01.log, etc. in succession each time
 *  the max file size is reached.
 *
 *	All RollingFileOutputStream instances are initialized with a
 *	destination file name/path, file size max, and overwrite mode.
 */
class RollingFileOutputStream extends OutputStream
{
	/** The stream of the file currently being written */
	OutputStream out = null;
	
	/** Overwrite disabled by default
	 * only set true if the user configures the Overwrite = true option
	 */
	private boolean overwrite = false;
	
	/** User specified destination path,
	 * containing ? characters to indicate where to place the sequence number
	 */
	private String filePath = "";
	
	/** In bytes
	 * after this size is reached a new file is opened
	 * to perform the rollover.
	 */
	private long maxFileSize = 0;
	
	/** Bytes written thus far for the current output file */
	private long bytesWritten = 0;
	
	/** Next sequence number to insert into the file path pattern */
	private int fileIndex = 0;
	
	/**
	 * Constructor that sets required members up front and opens the first file.
	 *
	 * @param filePath_ path pattern to use for rolling over the destination
	 * @param maxFileSize_ the max file size after which the next file
	 * 			is opened.
	 * @param overwrite_ indicates whether existing files may be overwritten.
	 *
	 */
	public RollingFileOutputStream(
			String filePath_,
			long maxFileSize_,
			boolean overwrite_)
		throws ArchiveException
	{
		maxFileSize = maxFileSize_;
		filePath = filePath_;
		overwrite = overwrite_;
				
		// The first file is opened at construction. With overwrite false, an existing first file
		// makes the constructor throw.
		openFile(filePath_);
	}

	/**
	 * Opens the requested file destination path.
	 *
	 * Generates a sequence e.g. output.?? with ??
	 * symbolizing how many digits to include in this pos
	 * e.g. ab.?? = ab.00, ab.01, ..., ab.99.
	 *
	 */
	private void openFile(String filePath_)
		throws ArchiveException
	{
		// Close the existing file if one is currently opened for rollover
		try
		{
			// The previous file is closed before the next one is opened.
			if (out != null)
			{
				out.close();
			}
		}
		catch (IOException ex)
		{
			// The message names the path pattern, not the resolved file name.
			throw new ArchiveException(
					304,
					"Error closing file "
					+ "\"" + filePath_ + "\"" + ".");
		}
		
		// Reset the bytesWritten
		bytesWritten = 0;

		String realFilePath_ = filePath_;

		// With a max size of 0 or less there is no rollover, and the path is used literally, '?'
		// included.
		if (maxFileSize > 0)
		{
			// Replace the run of question marks with the next sequence number
			int questionMark = -1;
			// Only the first run of '?' is replaced. A '?' at position 0 is not treated as a
			// placeholder.
			if ((questionMark = filePath_.indexOf("?")) > 0)
			{
				int count = 0;
				for (int index = questionMark;
						index < filePath_.length()
						&& '?' == filePath_.charAt(index);
						index++)
				{
					count++;
				}
				
				// construct a sequence number that fits the char counter
				String sequenceBuffer = "" + fileIndex;
				// Left-pads to the width of the run: index 7 with "??" gives "07". Index 123 gives
				// "123", so the width is never truncated.
				while (count > sequenceBuffer.length())
				{
					sequenceBuffer = "0" + sequenceBuffer;
				}

				realFilePath_ = filePath_.substring(0, questionMark)
									+ sequenceBuffer
									+ filePath_.substring(
										questionMark + count);
				// The index advances only when a placeholder was found. Without one, every
				// rollover reopens the same path: it throws when overwrite is false, or truncates
				// the file when it is true.
				fileIndex++;
			}
		}

		boolean fileExists = new File(realFilePath_).exists();
		if (!overwrite && fileExists)
		{
			throw new ArchiveException(
					8,
					"File "
					+ "\"" + realFilePath_ + "\""
					+ " exists and Overwrite is set to false.");
		}
		
		try
		{
			out = new BufferedOutputStream(
					new FileOutputStream(realFilePath_));
		}
		catch (IOException ex)
		{
			throw new ArchiveException(
					3,
					"Cannot create file "
					+ "\"" + realFilePath_ + "\""
					+ ".");		
		}
	}
	
	/**
	 * Writes the whole buffer.
	 *
	 * @param buffer the buffer to write
	 *
	 * @throws IOException if the write or the next
	 *			file rollover fails.
	 *
	 */
	@Override
	public	void write(byte[] buffer )
		throws IOException
	{
		write(buffer, 0, buffer.length);
	}
	
	/*
	* Writes max bytes of the buffer starting at offset, rolling over
	* to the next file whenever the max file size is reached.
	*/
	@Override
	public void write(
			byte[] buffer,
			int offset,
			int max)
		throws IOException
	{
		if (buffer == null)
		{
			throw new NullPointerException();
		}
		// These are the OutputStream.write bounds rules. (offset + max) < 0 catches int overflow.
		if ((offset < 0)
			|| (offset > buffer.length)
			|| (max < 0)
			|| ((offset + max) > buffer.length)
			|| ((offset + max) < 0))
		{
			throw new IndexOutOfBoundsException();
		}
		if (max == 0)
		{
			return;
		}
		
		int count = max;
		int nextOffset = offset;
	
		while (count > 0)
		{
			// Determine the number of bytes that still fit into the current file
			int totalCount = count;
			
			// The chunk is capped at the space left in the current file. With a max of 100, 90
			// written and 25 to write, 10 bytes go here, the file rolls over, and 15 go to the
			// next file.
			if (maxFileSize > 0)
			{
				totalCount =
					(int)Math.min(
							count,
							maxFileSize - bytesWritten);
			}
			
			out.write(buffer, nextOffset, totalCount);
		
			nextOffset += totalCount;
			count -= totalCount;
			
			// account for the amount written under bytesWritten
			bytesWritten += totalCount;

			// test to see if the max file size has been reached
			// and if so, trigger the next file rollover
			if ((maxFileSize > 0)
					&& (bytesWritten >= maxFileSize))
			{
				// The rollover happens as soon as the limit is reached, so a write ending exactly
				// at the limit opens the next file even if nothing more is written.
				openFile(filePath);
			}
		}
	}
	
	/*
	* Proxies the underlying flush for the output stream
	*
	* @throws IOException if there are any problems flushing the underlying
	*			output stream
	*/
	@Override
	public	void flush( )
		throws IOException
	{
		out.flush( );
	}

	/*
	* Proxies the underlying close method
	*
	* @throws IOException if there are any problems closing the underlying
	*			output stream
	*/
	@Override
	public	void close( )
		throws IOException
	{
		// Only the file currently open is closed.
		out.close( );
	}

	@Override
	public	void write(int getByte)
		throws ArchiveException
	{
		// before we try to write anything, test to see if we need to
		// trigger another file rollover
		if ((maxFileSize > 0) && (bytesWritten >= maxFileSize))
		{
			openFile(filePath);
		}

		// write the requested byte
		try
		{
			out.write(getByte);
		}
		catch (IOException ex)
		{
			// Write failures are reported with code 3 and the path pattern.
			throw new ArchiveException(
					3,
					"Cannot create file "
					+ "\"" + filePath + "\""
					+ ".");		
		}

		bytesWritten++;
	}

	/**
	 * Returns the file index that is used in rolled over file names
	 *
	 * @return the next sequence number to be used in a file name
	 */
	public	int getFileIndex()
	{
		// fileIndex equals the number of files opened with a placeholder so far.
		return	fileIndex;
	}

}
