package NorriTix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Reads a gzip file: one entry named by the file name its header holds ("noname" when it holds
 * none), inflated through java.util.zip.
 */
public class GzipReader extends EntryReader {
  public GzipReader(Object listener) {
    super(listener);
  }

  @Override
  protected void readEntries() throws IOException {
    ArchiveEntry e = new ArchiveEntry();
    e.data = inputStream.readAllBytes();
    byte[] d = e.data;
    if (d.length < 18 || (d[0] & 0xFF) != 0x1F || (d[1] & 0xFF) != 0x8B) {
      throw new ArchiveException(101, "The file is not a gzip file.");
    }
    int flags = d[3];
    e.lastModified = 1000L * ((d[4] & 0xFF) | (d[5] & 0xFF) << 8 | (d[6] & 0xFF) << 16 | (long) (d[7] & 0xFF) << 24);
    int p = 10;
    if ((flags & 4) != 0) {
      p += 2 + ((d[p] & 0xFF) | (d[p + 1] & 0xFF) << 8);
    }
    e.name = "noname";
    if ((flags & 8) != 0) {
      int start = p;
      while (d[p] != 0) {
        p++;
      }
      e.name = new String(d, start, p - start, StandardCharsets.ISO_8859_1);
    }
    int n = d.length;
    e.size = (d[n - 4] & 0xFF) | (d[n - 3] & 0xFF) << 8 | (d[n - 2] & 0xFF) << 16 | (long) (d[n - 1] & 0xFF) << 24;
    e.packedSize = n;
    e.stream = e.size > 0;
    entries.clear();
    entries.add(e);
  }

  @Override
  protected InputStream openEntry(int index) throws IOException {
    return new GZIPInputStream(new ByteArrayInputStream(entries.get(index).data));
  }

  public String getFileName() {
    return getFileName(0);
  }

  public long getLastModified() {
    return getLastModified(0);
  }
}
