package NorriTix;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * Compresses the bytes written to it as one bzip2 stream into the output and hands the compressed
 * bytes to the file's writer (either may be null). The length known in advance picks the smallest
 * block size (100 KB steps) that holds it.
 */
class KnownLengthWriter {
  private final OutputStream output;
  private final ByteWriter file;
  private final long length;
  private BZip2CompressorOutputStream bzip;

  KnownLengthWriter(OutputStream output, ByteWriter file, long length) {
    this.output = output;
    this.file = file;
    this.length = length;
  }

  void start() throws IOException {
    int blockSize = length < 0 ? BZip2CompressorOutputStream.MAX_BLOCKSIZE
        : (int) Math.max(BZip2CompressorOutputStream.MIN_BLOCKSIZE, Math.min(BZip2CompressorOutputStream.MAX_BLOCKSIZE, (length + 99999) / 100000));
    bzip = new BZip2CompressorOutputStream(new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
      }

      @Override
      public void write(byte[] b, int off, int len) throws IOException {
        if (output != null) {
          output.write(b, off, len);
        }
        if (file != null) {
          file.writeBytes(b, off, len);
        }
      }
    }, blockSize);
  }

  void write(byte[] b, int off, int len) throws IOException {
    bzip.write(b, off, len);
  }

  /** Ends the bzip2 stream; the output stays open. */
  void finish() throws IOException {
    bzip.finish();
    if (output != null) {
      output.flush();
    }
  }
}
