package NorriTix;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Writes an archive file from its end: blocks, bytes, big-endian ints and longs and
 * length-prefixed UTF-8 strings, gathered in a buffer unless told otherwise and forced to the disk
 * on commit (on each write with syncWrites). It keeps the options and metadata of its output and
 * the hash of what the file held before.
 */
class ArchiveWriter {
  private final RandomAccessFile file;
  private final String previousHash;
  private final java.io.ByteArrayOutputStream pending = new java.io.ByteArrayOutputStream();
  private boolean syncWrites;
  private boolean buffered;
  private final Hashtable<String, String> options = new Hashtable<>();
  private final Hashtable<String, String> metadata = new Hashtable<>();

  ArchiveWriter(RandomAccessFile file, ArchiveSettings settings, String previousHash) {
    this.file = file;
    this.previousHash = previousHash == null ? "" : previousHash;
    syncWrites = settings != null && settings.syncWrites;
    buffered = settings == null || settings.buffered;
    try {
      file.seek(file.length());
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }

  void applyOptions(Hashtable<String, String> values) {
    options.putAll(values);
  }

  void applyMetadata(Hashtable<String, String> values) {
    metadata.putAll(values);
  }

  void setSyncWrites(boolean value) {
    syncWrites = value;
  }

  void setBuffered(boolean value) {
    buffered = value;
  }

  void write(byte[] data, int offset, int length) {
    pending.write(data, offset, length);
    if (!buffered || syncWrites) {
      flushBuffers();
    }
  }

  void writeBlock(ArchiveBlock block) {
    write(block.data, 0, block.data.length);
  }

  void writeInt(int value) {
    write(ByteUtils.toBytes(value, 4), 0, 4);
  }

  void writeLong(long value) {
    write(ByteUtils.toBytes(value, 8), 0, 8);
  }

  void writeString(String value) {
    byte[] b = value.getBytes(StandardCharsets.UTF_8);
    writeInt(b.length);
    write(b, 0, b.length);
  }

  /**
   * Forgets what is buffered and not yet written.
   */
  void resetState() {
    pending.reset();
  }

  void flushBuffers() {
    try {
      file.write(pending.toByteArray());
      pending.reset();
      if (syncWrites) {
        file.getFD().sync();
      }
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }

  void commit() throws IOException {
    flushBuffers();
    file.getFD().sync();
  }

  void finish() throws IOException {
    commit();
  }

  void close() throws IOException {
    flushBuffers();
  }
}
