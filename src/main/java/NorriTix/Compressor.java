package NorriTix;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Deflate through java.util.zip, in two uses. As a stream (DeflateStreamBase): raw deflate fed
 * input in parts and drained of its output (the zlib header and trailer are the stream's); flush
 * makes all input so far decodable without ending the stream, finish ends it, or, with sync flush
 * set, makes a sync flush instead, so that the stream goes on across finishes, one per packet. By
 * whole buffers (an FTP data connection's MODE Z): compress gives each buffer as the next part of
 * one zlib stream, flushed so that the peer can decode it, and decompress reads such parts.
 */
class Compressor {
  private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
  private boolean syncFlush;
  /** NO_FLUSH, or SYNC_FLUSH until a flush's output is drained. */
  private int flushMode = Deflater.NO_FLUSH;
  private boolean drained = true;
  private int level = Deflater.DEFAULT_COMPRESSION;
  private Deflater packer;
  private Inflater unpacker;

  void setLevel(int level) {
    this.level = level;
    deflater.setLevel(level);
  }

  void setSyncFlush(boolean syncFlush) {
    this.syncFlush = syncFlush;
  }

  public void setInput(byte[] b, int off, int len) {
    deflater.setInput(b, off, len);
  }

  public boolean needsInput() {
    return deflater.needsInput();
  }

  /** Compressed bytes into b; returns how many. */
  public int readOutput(byte[] b, int off, int len) {
    int n = deflater.deflate(b, off, len, flushMode);
    if (n == 0 && !deflater.needsInput() && !deflater.finished()) {
      // A new level takes effect on a call of its own, which may take no input.
      n = deflater.deflate(b, off, len, flushMode);
    }
    if (n < len) {
      drained = true;
      flushMode = Deflater.NO_FLUSH;
    }
    return n;
  }

  /** The compressed bytes still held, into b; returns how many. */
  public int drainOutput(byte[] b, int off, int len) {
    return readOutput(b, off, len);
  }

  public void flush() {
    flushMode = Deflater.SYNC_FLUSH;
    drained = false;
  }

  public boolean isFlushed() {
    return drained;
  }

  public void finish() {
    if (syncFlush) {
      flush();
    } else {
      deflater.finish();
    }
  }

  public boolean isFinished() {
    return syncFlush ? drained : deflater.finished();
  }

  /** The bytes as the next part of the zlib stream, at the level set, with a sync flush. */
  byte[] compress(byte[] b, int off, int len) {
    if (packer == null) {
      packer = new Deflater(level);
    }
    packer.setInput(b, off, len);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] chunk = new byte[4096];
    int n;
    do {
      n = packer.deflate(chunk, 0, chunk.length, Deflater.SYNC_FLUSH);
      out.write(chunk, 0, n);
    } while (n == chunk.length);
    return out.toByteArray();
  }

  /** What the next part of a zlib stream holds; a part that is no deflate fails. */
  byte[] decompress(byte[] b, int off, int len) {
    if (unpacker == null) {
      unpacker = new Inflater();
    }
    unpacker.setInput(b, off, len);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] chunk = new byte[4096];
    try {
      for (int n; (n = unpacker.inflate(chunk)) > 0;) {
        out.write(chunk, 0, n);
      }
    } catch (DataFormatException ex) {
      throw new ArchiveException("Invalid compressed data: " + ex.getMessage());
    }
    return out.toByteArray();
  }

  /** Frees the compressor's zlib state. */
  void close() {
    deflater.end();
    if (packer != null) {
      packer.end();
    }
    if (unpacker != null) {
      unpacker.end();
    }
  }
}
