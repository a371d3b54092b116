/*
 * Routes writes to one of two writers chosen once by mode: mode 0 uses a KnownLengthWriter given
 * the expected output length, and any other value uses a StreamingWriter. The constructor starts
 * the chosen writer, so callers only write and then call finish; the other writer stays null.
 */
package NorriTix;

import java.io.IOException;
import java.io.OutputStream;

public class ModeOutputStream {
	
	private int mode = 0;
	private KnownLengthWriter ow = null;
	private StreamingWriter sw = null;
	public ModeOutputStream(OutputStream output, ByteWriter file, long outputLength, int mode) throws IOException {
		this.mode = mode;
		if (mode == 0) {
		    ow = new KnownLengthWriter(output, file, outputLength);
		    ow.start();
		} else {
			sw = new StreamingWriter(output, file);
			sw.start();
		}
	}
	
	
    public void write(byte[] b, int off, int len) throws IOException {
		if (mode == 0) {
		    ow.write(b, off, len);
		} else {
			sw.write(b, off, len);
		}
    }

	
	public void finish() throws IOException {
		if (mode == 0) {
		    ow.finish();
		} else {
			sw.finish();
		}
	}

}
