package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * Reads a tar archive, gzip-compressed when setGzipCompressed(true) is set. The entries and their
 * bytes are read through commons-compress's tar reader.
 */
public class TarReader extends EntryReader {
  private boolean gzipCompressed = false;

  public TarReader(Object listener) {
    super(listener);
  }

  public void setGzipCompressed(boolean value) {
    gzipCompressed = value;
  }

  @Override
  protected void readEntries() throws IOException {
    InputStream in = gzipCompressed ? new GZIPInputStream(inputStream) : inputStream;
    TarArchiveInputStream tar = new TarArchiveInputStream(in);
    TarArchiveEntry t;
    while ((t = tar.getNextEntry()) != null) {
      ArchiveEntry e = new ArchiveEntry();
      e.name = t.getName();
      e.isDirectory = t.isDirectory();
      e.lastModified = t.getModTime().getTime();
      e.data = e.isDirectory ? new byte[0] : tar.readAllBytes();
      e.size = e.packedSize = e.data.length;
      e.stream = e.size > 0;
      entries.add(e);
    }
  }

  @Override
  protected InputStream openEntry(int index) {
    return new java.io.ByteArrayInputStream(entries.get(index).data);
  }
}
