package NorriTix;

import java.io.IOException;

/**
 * Where a result's bytes are written: blocks and single bytes, flushed and closed (the underlying
 * output closed on close only when setCloseOnDone(true) asks it).
 */
interface ResultOutput {
  void setCloseOnDone(boolean shouldClose);

  void write(byte[] b, int offset, int length) throws IOException;

  void writeByte(int b) throws IOException;

  void flush() throws IOException;

  void close() throws IOException;

  /** Names the metadata key the output is written under; an output without metadata ignores it. */
  void setMetadata(String keyName);

  /** Whether the output offers the named feature. */
  boolean supportsFeature(String feature);

  /** Drops what the output holds, so it can be written anew. */
  void reset();

  /** Whether the output takes writes now. */
  boolean isReady();
}
