package NorriTix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.zip.CRC32;

/**
 * Reads a zip archive: the entries are listed from its central directory, and each is decoded
 * by its method (stored, deflate) after its decryption.
 */
public class ZipReader extends EntryReader {
  /** The whole archive, read once. */
  protected byte[] archive;
  /** A 7-Zip archive, read from a copy in a file of its own. */
  private ArchiveWrapper sevenZip;
  private java.io.File sevenZipFile;

  public ZipReader(Object listener) {
    super(listener);
  }

  @Override
  protected void readEntries() throws IOException {
    archive = inputStream.readAllBytes();
    if (ArchiveReader.isSevenZip(archive)) {
      sevenZipFile = java.io.File.createTempFile("archive", ".7z");
      sevenZipFile.deleteOnExit();
      java.nio.file.Files.write(sevenZipFile.toPath(), archive);
      sevenZip = new ArchiveWrapper();
      sevenZip.open(null, sevenZipFile.getPath(), password);
      for (int i = 0; i < sevenZip.getEntryCount(); i++) {
        entries.add(sevenZip.getEntry(i));
      }
      return;
    }
    int end = archive.length - 22;
    while (end >= 0 && u32(end) != 0x06054b50L) {
      end--;
    }
    if (end < 0) {
      throw new ArchiveException(101, "The archive is not a zip archive.");
    }
    int count = u16(end + 10);
    int p = (int) u32(end + 16);
    for (int i = 0; i < count; i++) {
      if (u32(p) != 0x02014b50L) {
        throw new ArchiveException(101, "The central directory of the zip archive is damaged.");
      }
      ArchiveEntry e = new ArchiveEntry();
      e.flags = u16(p + 8);
      e.method = u16(p + 10);
      e.dosTime = u16(p + 12);
      e.lastModified = fromDosTime(u16(p + 14), e.dosTime);
      e.crc = u32(p + 16);
      e.packedSize = u32(p + 20);
      e.size = u32(p + 24);
      int nameLength = u16(p + 28);
      int extraLength = u16(p + 30);
      e.offset = u32(p + 42);
      e.name = decodeName(p + 46, nameLength, e.flags);
      e.extra = java.util.Arrays.copyOfRange(archive, p + 46 + nameLength, p + 46 + nameLength + extraLength);
      readZip64(e);
      e.isDirectory = e.name.endsWith("/");
      e.stream = !e.isDirectory && e.size > 0;
      entries.add(e);
      p += 46 + nameLength + extraLength + u16(p + 32);
    }
  }

  /**
   * Sizes and offsets too large for 32 bits stand in the extra field 0x0001, in that order.
   */
  private void readZip64(ArchiveEntry e) {
    int at = findExtra(e.extra, 0x0001);
    if (at < 0) {
      return;
    }
    ByteArrayInputStream in = new ByteArrayInputStream(e.extra, at + 4, e.extra.length - at - 4);
    if (e.size == 0xFFFFFFFFL) e.size = le64(in);
    if (e.packedSize == 0xFFFFFFFFL) e.packedSize = le64(in);
    if (e.offset == 0xFFFFFFFFL) e.offset = le64(in);
  }

  private static long le64(ByteArrayInputStream in) {
    long v = 0;
    for (int i = 0; i < 8; i++) {
      v |= (long) in.read() << (8 * i);
    }
    return v;
  }

  /**
   * The offset in the extra field of the block with this id, or -1.
   */
  static int findExtra(byte[] extra, int id) {
    for (int i = 0; i + 4 <= extra.length; i += 4 + ((extra[i + 2] & 0xFF) | (extra[i + 3] & 0xFF) << 8)) {
      if (((extra[i] & 0xFF) | (extra[i + 1] & 0xFF) << 8) == id) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Names are UTF-8 when flag bit 11 says so, else in the encoding set, else UTF-8 when they are
   * well-formed UTF-8 (as Unix zip tools write them without the flag), else in code page 437.
   */
  private String decodeName(int at, int length, int flags) {
    if ((flags & 0x800) != 0) {
      return new String(archive, at, length, StandardCharsets.UTF_8);
    }
    if (!StringUtils.isNullOrEmpty(encoding)) {
      return new String(archive, at, length, Charset.forName(encoding));
    }
    try {
      return StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(archive, at, length)).toString();
    } catch (java.nio.charset.CharacterCodingException ex) {
      return new String(archive, at, length, Charset.isSupported("IBM437") ? Charset.forName("IBM437") : StandardCharsets.ISO_8859_1);
    }
  }

  static long fromDosTime(int date, int time) {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(((date >> 9) & 0x7F) + 1980, ((date >> 5) & 0x0F) - 1, date & 0x1F, time >> 11, (time >> 5) & 0x3F, (time & 0x1F) * 2);
    return c.getTimeInMillis();
  }

  /**
   * The entries of a 7-Zip archive are decoded folder by folder through ArchiveWrapper.
   */
  @Override
  protected void extractSelected(final java.util.List<Integer> selected) throws IOException {
    if (sevenZip == null || !streaming) {
      super.extractSelected(selected);
      return;
    }
    final java.util.Set<Integer> pending = new java.util.HashSet<Integer>(selected);
    LobOutputHandler holder = new LobOutputHandler() {
      public boolean isNull(int column) {
        return pending.contains(column);
      }

      public java.io.OutputStream openOutputStream(final int column, boolean keepOpen) {
        boolean[] skip = { false };
        notifyEvent(column, skip);
        if (skip[0]) {
          pending.remove(column);
        }
        totalBytes = entries.get(column).size;
        processedBytes = 0;
        return new java.io.OutputStream() {
          public void write(int b) {
            write(new byte[] { (byte) b }, 0, 1);
          }

          public void write(byte[] b, int off, int len) {
            writeBytes(column, b, off, len);
          }
        };
      }

      public void writeBytes(int column, byte[] buffer, int offset, int length) {
        processedBytes += length;
        notifyDataProgress(java.util.Arrays.copyOfRange(buffer, offset, offset + length), length, entries.get(column).name, processedBytes);
      }

      public void setInt(int column, int length) {
        pending.remove(column);
        notifyPercent(column);
      }
    };
    sevenZip.extractAll(holder, password, null);
    for (int i : selected) {
      if (!entries.get(i).hasStream()) {
        sevenZip.extractEntry(holder, i);
      }
    }
  }

  @Override
  protected void finishOperation() throws IOException {
    if (sevenZip != null) {
      sevenZip.close();
      sevenZipFile.delete();
      sevenZip = null;
    }
    super.finishOperation();
  }

  @Override
  protected InputStream openEntry(int index) throws IOException {
    ArchiveEntry e = entries.get(index);
    int local = (int) e.offset;
    if (u32(local) != 0x04034b50L) {
      throw new ArchiveException(101, "The local header of " + e.name + " is damaged.");
    }
    int start = local + 30 + u16(local + 26) + u16(local + 28);
    InputStream raw = new ByteArrayInputStream(archive, start, (int) e.packedSize);
    int method = e.method;
    long crc = e.crc;
    if ((e.flags & 1) != 0) {
      if (StringUtils.isNullOrEmpty(password)) {
        throw new ArchiveException(105, "The password is missing or incorrect.");
      }
      byte[] pass = password.getBytes(StandardCharsets.UTF_8);
      int aes = findExtra(e.extra, 0x9901);
      if (method == 99 && aes >= 0) {
        // WinZip AES: version, "AE", the key strength (1 to 3 for 128 to 256 bits), the real method.
        method = (e.extra[aes + 9] & 0xFF) | (e.extra[aes + 10] & 0xFF) << 8;
        if (e.extra[aes + 4] == 2) {
          crc = -1;
        }
        raw = new AesDecryptingInputStream(raw, pass, 64 + 64 * e.extra[aes + 8], e.packedSize, new KeyDerivation());
      } else {
        raw = new DecryptingInputStream(raw, pass, e.crc, e.dosTime);
      }
    }
    return new CrcCheckingStream(decode(method, raw, e), crc);
  }

  /**
   * The bytes of the entry decoded by its method.
   */
  protected InputStream decode(int method, InputStream raw, ArchiveEntry e) throws IOException {
    switch (method) {
    case 0:
      return raw;
    case 8:
      return inflate(raw.readAllBytes());
    case 9: {
      // Deflate64: deflate with a 64K window and longer matches (DeflateTableSetup's tables)
      DeflateInputStream deflate64 = new DeflateInputStream(raw, new DeflateTableSetup());
      deflate64.begin();
      return deflate64;
    }
    case 14: {
      // LZMA: the version (2 bytes), the size of the properties (2 bytes), then the properties.
      byte[] head = new byte[4];
      new java.io.DataInputStream(raw).readFully(head);
      byte[] props = new byte[head[2] & 0xFF];
      new java.io.DataInputStream(raw).readFully(props);
      long dictionary = (props[1] & 0xFF) | (props[2] & 0xFF) << 8 | (props[3] & 0xFF) << 16 | (long) (props[4] & 0xFF) << 24;
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      LzmaCoder.decodeLzma(raw, out, props[0] & 0xFF, (int) Math.min(dictionary, Math.max(e.size, 1)), (e.flags & 2) != 0 ? -1 : e.size);
      return new ByteArrayInputStream(out.toByteArray());
    }
    case 98: {
      // PPMd variant I, its order, memory and restoration method in a 2-byte header.
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      try {
        if (!new PpmdDecoder(Runtime.getRuntime().maxMemory()).decode(raw.readAllBytes(), out)) {
          throw new ArchiveException(101, "The PPMd data of " + e.name + " is damaged.");
        }
      } catch (ProcessingException x) {
        throw new ArchiveException(x.getCode(), x.getMessage());
      }
      return new ByteArrayInputStream(out.toByteArray());
    }
    default:
      throw new ArchiveException(102, "The compression method " + method + " of " + e.name + " is not supported.");
    }
  }

  /**
   * Deflated bytes inflated through InflaterWrapper.
   */
  static InputStream inflate(byte[] deflated) {
    final InflaterWrapper inflater = new InflaterWrapper();
    inflater.setInput(deflated, 0, deflated.length);
    return new InputStream() {
      @Override
      public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
      }

      @Override
      public int read(byte[] b, int off, int len) {
        if (len == 0) {
          return 0;
        }
        int n = inflater.inflate(b, off, len);
        return n == 0 ? -1 : n;
      }
    };
  }

  private int u16(int at) {
    return (archive[at] & 0xFF) | (archive[at + 1] & 0xFF) << 8;
  }

  private long u32(int at) {
    return (u16(at) | (long) u16(at + 2) << 16) & 0xFFFFFFFFL;
  }

  /**
   * Passes the bytes through, and on close fails with code 127 when they were all read and their
   * CRC-32 is not the one the archive holds.
   */
  static class CrcCheckingStream extends java.io.FilterInputStream {
    private final CRC32 crc = new CRC32();
    private final long expected;
    private boolean ended;

    CrcCheckingStream(InputStream in, long expected) {
      super(in);
      this.expected = expected;
    }

    @Override
    public int read() throws IOException {
      int b = in.read();
      if (b < 0) ended = true; else crc.update(b);
      return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      int n = in.read(b, off, len);
      if (n < 0) ended = true; else crc.update(b, off, n);
      return n;
    }

    @Override
    public void close() throws IOException {
      in.close();
      if (ended && expected != -1 && crc.getValue() != expected) {
        throw new ArchiveException(127, "The CRC checksum is incorrect.");
      }
    }
  }
}
