package NorriTix;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Writes a tar archive through commons-compress's tar writer, gzip-compressed when setGzip(true)
 * is set.
 */
public class TarWriter extends ZipWriter {
  private boolean gzip = false;
  private GZIPOutputStream gzipStream;

  public TarWriter(Object listener) {
    super(listener);
  }

  public void setGzip(boolean value) {
    gzip = value;
  }

  @Override
  protected OutputStream openArchive(OutputStream out) throws IOException {
    if (gzip) {
      out = gzipStream = new GZIPOutputStream(out);
    }
    TarArchiveOutputStream tar = new TarArchiveOutputStream(out, StringUtils.isNullOrEmpty(encoding) ? "UTF-8" : encoding);
    tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
    tar.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
    return tar;
  }

  @Override
  protected void putEntry(OutputStream archive, ZipEntryHeader header, long size) throws IOException {
    TarArchiveEntry entry = new TarArchiveEntry(header.getName());
    entry.setSize(size);
    entry.setModTime(new Date(header.getTime()));
    ((TarArchiveOutputStream) archive).putArchiveEntry(entry);
  }

  @Override
  protected void closeEntry(OutputStream archive) throws IOException {
    ((TarArchiveOutputStream) archive).closeArchiveEntry();
  }

  @Override
  protected void finishArchive(OutputStream archive) throws IOException {
    ((TarArchiveOutputStream) archive).finish();
    if (gzipStream != null) {
      gzipStream.finish();
    }
  }
}
