/*
 * Sends output to an optional stream and an optional sink, either of which may be null, and
 * gathers single bytes in a 1000-byte buffer. Bulk writes, flush and close drain that buffer
 * first, so bytes reach both targets in the order they were written.
 */
package NorriTix;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class BufferedOutput implements ResultOutput {
	Vector pending = new Vector();

	Vector listeners = new Vector();

	long bytesWritten = 0;

	private OutputStream out;

	private OutputSink sink;

	byte[] buffer = new byte[1000];

	int bufferLength = 0;

	private boolean closeOnDone = false;

	@Override
	public void setCloseOnDone(boolean shouldClose) {
		closeOnDone = shouldClose;
	}

	public BufferedOutput(OutputStream out, OutputSink sink) {
		this.out = out;
		this.sink = sink;
	}

	@Override
	public void write(byte[] b, int offset, int length) throws IOException {
		// Buffered single bytes go out before the new block; otherwise they would land after it.
		if (bufferLength != 0) {
			if (out != null)
				out.write(buffer, 0, bufferLength);
			if (sink != null)
				sink.write(buffer, 0, bufferLength);
			bufferLength = 0;
		}
		if (length != 0) {
			if (out != null)
				out.write(b, offset, length);
			if (sink != null)
				sink.write(b, offset, length);
		}
	}

	@Override
	public void writeByte(int b) throws IOException {
		// A full buffer is written out before the next byte is stored, so bufferLength never
		// exceeds the buffer size.
		if (this.bufferLength == this.buffer.length) {
			if (out != null) {
				out.write(buffer, 0, this.buffer.length);
			}
			if (sink != null) {
				sink.write(buffer, 0, this.buffer.length);
			}
			this.bufferLength = 0;
		}
		this.buffer[this.bufferLength++] = (byte) b;
	}

	@Override
	public void flush() throws IOException {
		// A zero-length write only drains the buffer, so the null array is never read.
		write(null, 0, 0);
		if (out != null)
			out.flush();
	}

	@Override
	public void close() throws IOException {
		write(null, 0, 0);
		// The stream is closed only after setCloseOnDone(true); the sink is neither flushed nor
		// closed here.
		if (out != null && closeOnDone)
			out.close();
	}

	@Override
	public void setMetadata(String keyName) {

	}


	@Override
	public boolean supportsFeature(String feature) {
		return false;
	}

	@Override
	public void reset() {

	}

	@Override
	public boolean isReady() {
		return true;
	}

}
