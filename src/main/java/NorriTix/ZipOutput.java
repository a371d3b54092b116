package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The archive a ZipWriter is writing, an entry at a time: putNextEntry starts one, write gives
 * its bytes, closeEntry puts it in the archive (its header, which needs the size, through the
 * writer's putEntry).
 */
class ZipOutput {
  private final ZipWriter writer;
  private final OutputStream archive;
  private ZipEntryHeader header;
  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

  ZipOutput(ZipWriter writer, OutputStream archive) {
    this.writer = writer;
    this.archive = archive;
  }

  void putNextEntry(ZipEntryHeader header) {
    this.header = header;
    bytes.reset();
  }

  void write(byte[] data, int offset, int length) throws IOException {
    bytes.write(data, offset, length);
  }

  void closeEntry() throws IOException {
    writer.putEntry(archive, header, bytes.size());
    bytes.writeTo(archive);
    writer.closeEntry(archive);
    header = null;
  }
}
