/*
 * OutputStream that deflates everything written into a wrapped destination. The first write, or a
 * close without writes, runs the initialize hook once, tracked by finished. close then finishes
 * the deflater, runs the finishStream hook, and flushes and closes the wrapper. Subclasses can
 * override the two empty hooks to write before the first compressed byte and after the deflater
 * finishes.
 */
package NorriTix;

import java.io.IOException;
import java.io.OutputStream;

class CompressingOutputStream extends OutputStream {
	protected DeflateStreamBase deflater = null;
	protected OutputWrapperBase outputWrapper = null;
	protected boolean finished = false;

	/**
	 * Starts true, but both constructors set it to false.
	 */
	boolean closed = true;

	public CompressingOutputStream() {
		this.outputWrapper = null;
		this.deflater = null;
		this.closed = false;
	}

	public CompressingOutputStream(OutputStream destination) {
		outputWrapper = new OutputWrapper(destination, null);
		deflater = new DeflateStreamBase(outputWrapper);
		finished = false;
		closed = false;
	}
	void setNoWrap(boolean noWrap) {
		if (outputWrapper != null) {
			outputWrapper.setNoWrap(noWrap);
		}
	}

	void setLevel(int level) {
		deflater.setLevel(level);
	}

	protected void initialize() throws IOException {
	}

	protected void finishStream() throws IOException {
	}

	@Override
	public void write(int b) throws IOException {
		byte array[] = new byte[1];
		array[0] = (byte)b;
		this.write(array, 0, 1);
	}

	@Override
	public void write(byte[] bytes) throws IOException {
		this.write(bytes, 0, bytes.length);
	}
	@Override
	public void write(byte[] bytes, int off, int len) throws IOException {
		if (closed) {
			throw new IOException("Output stream was already closed.");
		}
		if (off < 0 || off + len > bytes.length) {
			throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
		}
		if (!finished) {
			initialize();
			finished = true;
		}
		deflater.deflate(bytes, off, len);
	}

	@Override
	public void close() throws IOException {
		// A second close returns quietly, while write and flush after close throw IOException.
		if (closed) {
			return;
		}
		// The initialize hook runs even when nothing was written.
		if (!finished) {
			initialize();
		}
		deflater.finish();
		finishStream();
		outputWrapper.flush();
		outputWrapper.close();
		closed = true;
	}

	@Override
	public void flush() throws IOException {
		if (closed) {
			throw new IOException("Output stream was already closed.");
		}
		// flush pushes out pending data through finishAll, without the final finish that close
		// performs.
		deflater.finishAll();
		outputWrapper.flush();
	}

	protected void writeByte(int v) throws IOException {
		deflater.writeInt(v);
	}
}
