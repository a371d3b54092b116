package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a 7-Zip archive: its header (decoded first when it is packed or encrypted) lists the
 * files and the folders, and each folder is decoded through its coders: copy, LZMA, LZMA2, the
 * x86 branch filter (BCJ) and AES-256 with the password.
 */
class ArchiveReader {
  private static final byte[] SIGNATURE = { '7', 'z', (byte) 0xBC, (byte) 0xAF, 0x27, 0x1C };
  List<ArchiveEntry> entries = new ArrayList<ArchiveEntry>();
  List<ArchiveFolder> folders = new ArrayList<ArchiveFolder>();
  private final String path;
  private ArchiveListener listener;
  private RandomAccessSource source;
  /** The password the header is decoded with, when it is encrypted. */
  String password = "";

  ArchiveReader(ArchiveListener listener, String path) {
    this.listener = listener;
    this.path = path;
  }

  static boolean isSevenZip(byte[] start) {
    if (start.length < SIGNATURE.length) {
      return false;
    }
    for (int i = 0; i < SIGNATURE.length; i++) {
      if (start[i] != SIGNATURE[i]) {
        return false;
      }
    }
    return true;
  }

  void setListener(ArchiveListener listener) {
    this.listener = listener;
  }

  void open() {
    try {
      source = new RandomAccessSource(path);
      byte[] start = new byte[32];
      source.readFully(start);
      if (!isSevenZip(start)) {
        throw new ArchiveException(101, "The archive is not a 7-Zip archive.");
      }
      Header h = new Header(start, 12);
      long next = 32 + h.u64();
      int size = (int) h.u64();
      byte[] header = new byte[size];
      source.seek(next);
      source.readFully(header);
      h = new Header(header, 0);
      int id = h.u8();
      while (id == 23) {
        // The header is packed (and maybe encrypted) as a folder of its own.
        List<ArchiveFolder> packed = readStreamsInfo(h, new ArrayList<Long>());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        decode(packed.get(0), password, out);
        h = new Header(out.toByteArray(), 0);
        id = h.u8();
      }
      if (id != 1) {
        throw new ArchiveException(101, "The 7-Zip header is damaged.");
      }
      readHeader(h);
      if (listener != null) {
        listener.onMessage("Opened " + path + ": " + entries.size() + " entries in " + folders.size() + " folders.");
      }
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }

  void close() {
    try {
      if (source != null) {
        source.close();
      }
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }

  /** The bytes of a header, read field by field. */
  private static class Header {
    final byte[] b;
    int pos;

    Header(byte[] b, int pos) {
      this.b = b;
      this.pos = pos;
    }

    int u8() {
      return b[pos++] & 0xFF;
    }

    long u32() {
      long v = 0;
      for (int i = 0; i < 4; i++) v |= (long) u8() << (8 * i);
      return v;
    }

    long u64() {
      long v = 0;
      for (int i = 0; i < 8; i++) v |= (long) u8() << (8 * i);
      return v;
    }

    /** A number of 1 to 9 bytes: the leading 1 bits of the first byte count the bytes after it. */
    long number() {
      int first = u8();
      int mask = 0x80;
      long value = 0;
      for (int i = 0; i < 8; i++) {
        if ((first & mask) == 0) {
          return value | (long) (first & (mask - 1)) << (8 * i);
        }
        value |= (long) u8() << (8 * i);
        mask >>>= 1;
      }
      return value;
    }

    int count() {
      return (int) number();
    }

    boolean[] bits(int n) {
      boolean[] v = new boolean[n];
      int mask = 0, cur = 0;
      for (int i = 0; i < n; i++) {
        if (mask == 0) {
          cur = u8();
          mask = 0x80;
        }
        v[i] = (cur & mask) != 0;
        mask >>>= 1;
      }
      return v;
    }

    /** A bit vector that may say "all defined" in its first byte. */
    boolean[] defined(int n) {
      if (u8() != 0) {
        boolean[] all = new boolean[n];
        java.util.Arrays.fill(all, true);
        return all;
      }
      return bits(n);
    }

    long[] digests(int n) {
      boolean[] defined = defined(n);
      long[] crcs = new long[n];
      for (int i = 0; i < n; i++) {
        crcs[i] = defined[i] ? u32() : -1;
      }
      return crcs;
    }
  }

  private void readHeader(Header h) throws IOException {
    int id = h.u8();
    if (id == 2) {
      for (int t = h.u8(); t != 0; t = h.u8()) {
        h.pos += h.count();
      }
      id = h.u8();
    }
    if (id == 3) {
      throw new ArchiveException(102, "Additional streams of 7-Zip archives are not supported.");
    }
    List<Long> sizes = new ArrayList<Long>();
    List<Long> crcs = new ArrayList<Long>();
    if (id == 4) {
      folders = readStreamsInfo(h, sizes, crcs);
      id = h.u8();
    }
    if (id == 5) {
      readFiles(h, sizes, crcs);
      id = h.u8();
    }
    if (id != 0) {
      throw new ArchiveException(101, "The 7-Zip header is damaged.");
    }
  }

  private List<ArchiveFolder> readStreamsInfo(Header h, List<Long> sizes) throws IOException {
    return readStreamsInfo(h, sizes, new ArrayList<Long>());
  }

  /**
   * Pack info, folders and the sizes and CRCs of the files they hold (added to sizes and crcs).
   */
  private List<ArchiveFolder> readStreamsInfo(Header h, List<Long> sizes, List<Long> crcs) throws IOException {
    List<ArchiveFolder> result = new ArrayList<ArchiveFolder>();
    long packPos = 0;
    long[] packSizes = new long[0];
    int id = h.u8();
    if (id == 6) {
      packPos = h.number();
      packSizes = new long[h.count()];
      for (id = h.u8(); id != 0; id = h.u8()) {
        if (id == 9) {
          for (int i = 0; i < packSizes.length; i++) packSizes[i] = h.number();
        } else if (id == 10) {
          h.digests(packSizes.length);
        }
      }
      id = h.u8();
    }
    if (id == 7) {
      if (h.u8() != 11) throw new ArchiveException(101, "The 7-Zip header is damaged.");
      int count = h.count();
      if (h.u8() != 0) throw new ArchiveException(102, "External folders of 7-Zip archives are not supported.");
      int stream = 0;
      long offset = 32 + packPos;
      for (int i = 0; i < count; i++) {
        ArchiveFolder f = readFolder(h);
        f.source = source;
        f.streamIndex = stream;
        f.packOffset = offset;
        f.packSizes = java.util.Arrays.copyOfRange(packSizes, stream, stream + f.names.size());
        for (long s : f.packSizes) offset += s;
        stream += f.names.size();
        result.add(f);
      }
      if (h.u8() != 12) throw new ArchiveException(101, "The 7-Zip header is damaged.");
      for (ArchiveFolder f : result) {
        for (int i = 0; i < f.totalSize(); i++) f.offsets.add(h.number());
      }
      for (id = h.u8(); id != 0; id = h.u8()) {
        if (id == 10) {
          long[] d = h.digests(count);
          for (int i = 0; i < count; i++) {
            result.get(i).dirty = d[i] != -1;
            result.get(i).mark = (int) d[i];
          }
        }
      }
      id = h.u8();
    }
    for (ArchiveFolder f : result) {
      f.cache.add(f.lastUnusedOffset());
      f.checksums.add(f.dirty ? f.mark & 0xFFFFFFFFL : -1L);
    }
    if (id == 8) {
      for (id = h.u8(); id != 0; id = h.u8()) {
        if (id == 13) {
          for (ArchiveFolder f : result) {
            int n = h.count();
            f.cache.clear();
            f.checksums.clear();
            for (int i = 0; i < n; i++) {
              f.cache.add(-1L);
              f.checksums.add(n == 1 && f.dirty ? f.mark & 0xFFFFFFFFL : -1L);
            }
          }
        } else if (id == 9) {
          for (ArchiveFolder f : result) {
            long left = f.lastUnusedOffset();
            for (int i = 0; i + 1 < f.cache.size(); i++) {
              f.cache.set(i, h.number());
              left -= f.cache.get(i);
            }
            if (f.cache.size() > 0) f.cache.set(f.cache.size() - 1, left);
          }
        } else if (id == 10) {
          int unknown = 0;
          for (ArchiveFolder f : result) {
            unknown += f.cache.size() == 1 && f.dirty ? 0 : f.cache.size();
          }
          long[] d = h.digests(unknown);
          int k = 0;
          for (ArchiveFolder f : result) {
            if (f.cache.size() == 1 && f.dirty) continue;
            for (int i = 0; i < f.cache.size(); i++) f.checksums.set(i, d[k++]);
          }
        }
      }
      id = h.u8();
    }
    for (ArchiveFolder f : result) {
      if (f.cache.size() == 1 && f.cache.get(0) == -1L) {
        f.cache.set(0, f.lastUnusedOffset());
      }
      sizes.addAll(f.cache);
      crcs.addAll(f.checksums);
    }
    if (id != 0) {
      throw new ArchiveException(101, "The 7-Zip header is damaged.");
    }
    return result;
  }

  private ArchiveFolder readFolder(Header h) {
    ArchiveFolder f = new ArchiveFolder();
    int coders = h.count();
    int inputs = 0;
    for (int i = 0; i < coders; i++) {
      int flags = h.u8();
      Entry coder = new Entry();
      for (int k = 0; k < (flags & 0x0F); k++) {
        coder.signature = coder.signature << 8 | h.u8();
      }
      if ((flags & 0x10) != 0) {
        coder.inputs = h.count();
        coder.size = h.count();
      }
      if ((flags & 0x20) != 0) {
        coder.properties = new byte[h.count()];
        System.arraycopy(h.b, h.pos, coder.properties, 0, coder.properties.length);
        h.pos += coder.properties.length;
      }
      inputs += coder.inputs;
      f.entries.add(coder);
    }
    for (int i = 0; i < f.totalSize() - 1; i++) {
      f.attributes.add(new AttributeList.Attribute(h.count(), h.count()));
    }
    int packed = inputs - f.attributes.size();
    if (packed == 1) {
      for (int i = 0; i < inputs; i++) {
        if (f.indexOfId(i) < 0) {
          f.names.add(i);
          break;
        }
      }
    } else {
      for (int i = 0; i < packed; i++) f.names.add(h.count());
    }
    return f;
  }

  private void readFiles(Header h, List<Long> sizes, List<Long> crcs) {
    int count = h.count();
    boolean[] emptyStream = new boolean[count];
    boolean[] emptyFile = null;
    boolean[] directory = new boolean[count];
    String[] names = new String[count];
    long[] times = new long[count];
    for (int type = h.u8(); type != 0; type = h.u8()) {
      int size = h.count();
      int end = h.pos + size;
      int empties = 0;
      for (boolean e : emptyStream) empties += e ? 1 : 0;
      if (type == 14) {
        emptyStream = h.bits(count);
      } else if (type == 15) {
        emptyFile = h.bits(empties);
      } else if (type == 17) {
        h.u8();
        for (int i = 0; i < count; i++) {
          int start = h.pos;
          while (h.b[h.pos] != 0 || h.b[h.pos + 1] != 0) h.pos += 2;
          names[i] = new String(h.b, start, h.pos - start, StandardCharsets.UTF_16LE);
          h.pos += 2;
        }
      } else if (type == 20) {
        boolean[] defined = h.defined(count);
        h.u8();
        for (int i = 0; i < count; i++) {
          // Windows file times count 100 ns steps from 1601.
          times[i] = defined[i] ? h.u64() / 10000 - 11644473600000L : 0;
        }
      } else if (type == 21) {
        boolean[] defined = h.defined(count);
        h.u8();
        for (int i = 0; i < count; i++) {
          directory[i] = defined[i] && (h.u32() & 0x10) != 0;
        }
      }
      h.pos = end;
    }
    int stream = 0, empty = 0;
    int folder = 0, inFolder = 0;
    for (int i = 0; i < count; i++) {
      ArchiveEntry e = new ArchiveEntry();
      e.name = names[i].replace('\\', '/');
      e.lastModified = times[i];
      e.stream = !emptyStream[i];
      if (e.stream) {
        e.size = sizes.get(stream);
        e.crc = crcs.get(stream++);
        while (folders.get(folder).cache.size() <= inFolder) {
          folder++;
          inFolder = 0;
        }
        folders.get(folder).fileIndexes.add(i);
        inFolder++;
      } else {
        e.isDirectory = directory[i] || emptyFile == null || !emptyFile[empty];
        empty++;
        if (e.isDirectory && !e.name.endsWith("/")) {
          e.name += "/";
        }
      }
      entries.add(e);
    }
    for (ArchiveFolder f : folders) {
      long packed = 0;
      for (long s : f.packSizes) packed += s;
      if (!f.fileIndexes.isEmpty()) {
        entries.get(f.fileIndexes.get(0)).packedSize = packed;
      }
    }
  }

  /**
   * Opens the outputs of the folder's files that the holder still waits for.
   */
  static void initFolderOutput(ArchiveFolder folder, int folderIndex, LobOutputHandler holder, boolean keepOpen, String prefix) {
    for (int file : folder.fileIndexes) {
      if (holder.isNull(file)) {
        holder.openOutputStream(file, keepOpen);
      }
    }
  }

  /**
   * Decodes the folder, whose first packed stream is streamIndex, into the output; the listener
   * hears when it is complete.
   */
  static void decodeFolder(ArchiveFolder folder, int streamIndex, String password, ArchiveListener listener, OutputStream output) {
    decode(folder, password, output);
    if (listener != null) {
      listener.onComplete();
    }
  }

  private static void decode(ArchiveFolder folder, String password, OutputStream output) {
    try {
      Seekable main = run(folder, mainOutput(folder), password);
      new StreamCopier().copy(main.getInputStream(), output, folder.lastUnusedOffset());
    } catch (ArchiveException | IOException e) {
      // Without a check of its own, a wrong AES key shows as damaged data.
      if (folder.hasFlaggedEntry() && !(e instanceof ArchiveException && ((ArchiveException) e).getCode() == 105)) {
        throw new ArchiveException(105, "The password is missing or incorrect.");
      }
      throw e instanceof ArchiveException ? (ArchiveException) e : new ArchiveException(e);
    }
  }

  /**
   * The output stream of the folder that no bind pair takes: the folder's output.
   */
  private static int mainOutput(ArchiveFolder folder) {
    for (int i = folder.totalSize() - 1; i >= 0; i--) {
      if (folder.indexOfOffset(i) < 0) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Runs the coder whose output stream is out, after the coders its input is bound to.
   */
  private static Seekable run(ArchiveFolder folder, int out, String password) throws IOException {
    int coderIndex = 0, firstIn = 0;
    for (int outs = 0; outs + folder.entries.get(coderIndex).size <= out; coderIndex++) {
      outs += folder.entries.get(coderIndex).size;
      firstIn += folder.entries.get(coderIndex).inputs;
    }
    Entry e = folder.entries.get(coderIndex);
    if (e.inputs != 1 || e.size != 1) {
      throw new ArchiveException(102, "7-Zip coders of several streams are not supported.");
    }
    Seekable input;
    int pair = folder.indexOfId(firstIn);
    if (pair >= 0) {
      input = run(folder, folder.attributes.get(pair).offsetIndex, password);
    } else {
      int k = folder.names.indexOf(firstIn);
      long at = folder.packOffset;
      for (int i = 0; i < k; i++) at += folder.packSizes[i];
      input = new RangeInputStream(folder.source, at, folder.packSizes[k]);
    }
    CoderBase coder = createCoder(e.signature);
    coder.setProperties(e.properties);
    if (coder instanceof StreamCoder) {
      if (StringUtils.isNullOrEmpty(password) && coder.requiresPassword()) {
        throw new ArchiveException(105, "The password is missing or incorrect.");
      }
      ((StreamCoder) coder).setPassword(password);
    }
    if (coder instanceof AesStreamCipher) {
      try {
        ((AesStreamCipher) coder).deriveKey();
      } catch (OperationException x) {
        throw new ArchiveException(x);
      }
    }
    long size = folder.offsets.get(out);
    OutputTarget target = new OutputTarget();
    coder.bindInput(0, input);
    coder.getOutputInfo(0).setValue(size);
    coder.bindOutput(0, target);
    coder.run();
    return target.toInput(size);
  }

  private static CoderBase createCoder(long id) {
    if (id == 0) {
      return new StreamCopyOperation();
    } else if (id == 0x030101L || id == 0x21L) {
      return new LzmaCoder(id == 0x21L);
    } else if (id == 0x06F10701L) {
      return new AesStreamCipher(false);
    } else if (id == 0x03030103L) {
      return new BranchFilterCoder(id);
    } else if (id == 0x030401L) {
      return new PpmdCoder();
    }
    throw new ArchiveException(102, "The 7-Zip method " + Long.toHexString(id) + " is not supported.");
  }
}
