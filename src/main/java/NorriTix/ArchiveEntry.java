package NorriTix;

/**
 * One file or folder of an archive, as its reader found it.
 */
class ArchiveEntry {
  String name;
  boolean isDirectory;
  /** Whether the entry has bytes of its own; an empty file or a folder has none. */
  boolean stream = true;
  long size;
  long packedSize;
  /** Milliseconds since 1970, or 0 when the archive holds no time. */
  long lastModified;
  /** The CRC-32 of the bytes, or -1 when the archive holds none. */
  long crc = -1;
  /** Zip: the method, the flags, the time in DOS form, the local header's offset, the extra field. */
  int method;
  int flags;
  int dosTime;
  long offset;
  byte[] extra;
  /** The file the reader writes the entry to; "" is none. */
  String outputPath = "";
  /** Tar and gzip: the bytes, read with the entry. */
  byte[] data;

  long getSize() {
    return size;
  }

  boolean hasStream() {
    return stream;
  }
}
