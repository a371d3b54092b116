package NorriTix;

import java.io.OutputStream;
import java.util.List;
import java.util.zip.CRC32;

/**
 * The decoded output of a 7-Zip folder, cut into its files by their sizes. The bytes of each
 * file the holder still waits for go to it, and setInt(index, size) ends the file; a file whose
 * CRC-32 is not the archive's fails with code 127.
 */
class FolderOutputStream extends OutputStream {
  private final ArchiveFolder folder;
  private final List<ArchiveEntry> entries;
  private final LobOutputHandler holder;
  private int file = -1;
  private long left;
  private boolean wanted;
  private final CRC32 crc = new CRC32();

  FolderOutputStream(ArchiveFolder folder, List<ArchiveEntry> entries, LobOutputHandler holder) {
    this.folder = folder;
    this.entries = entries;
    this.holder = holder;
    next();
  }

  private ArchiveEntry current() {
    return entries.get(folder.fileIndexes.get(file));
  }

  /** Ends the files that are complete and moves to the next that has bytes. */
  private void next() {
    while (file < 0 || left == 0 && file < folder.fileIndexes.size()) {
      if (file >= 0) {
        ArchiveEntry e = current();
        if (wanted) {
          if (e.crc != -1 && crc.getValue() != e.crc) {
            throw new ArchiveException(127, "The CRC checksum of " + e.name + " is incorrect.");
          }
          holder.setInt(folder.fileIndexes.get(file), (int) e.size);
        }
      }
      file++;
      if (file >= folder.fileIndexes.size()) {
        return;
      }
      left = current().size;
      wanted = holder.isNull(folder.fileIndexes.get(file));
      crc.reset();
    }
  }

  @Override
  public void write(int b) {
    write(new byte[] { (byte) b }, 0, 1);
  }

  @Override
  public void write(byte[] b, int off, int len) {
    while (len > 0 && file < folder.fileIndexes.size()) {
      int n = (int) Math.min(len, left);
      if (wanted) {
        crc.update(b, off, n);
        holder.writeBytes(folder.fileIndexes.get(file), b, off, n);
      }
      off += n;
      len -= n;
      left -= n;
      next();
    }
  }

  @Override
  public void close() {
    if (file < folder.fileIndexes.size()) {
      throw new ArchiveException(101, "The folder's data ends too early.");
    }
  }
}
