package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A deflate (RFC 1951) compressor: bytes written are matched against the window before them (2 to
 * the windowBits bytes, at most 32K) through hash chains, and each block of symbols goes out with
 * dynamic Huffman codes, built through MinHeap and HuffmanNode and kept within 15 bits. The
 * compressed bytes go to the stream given, or else to the EncodedOutput, in pieces of bufferSize.
 */
class DeflateWriter {
  private static final int MIN_MATCH = 3;
  private static final int MAX_MATCH = 258;
  private static final int BLOCK_SYMBOLS = 16000;
  private static final int CHAIN = 64;
  private static final int[] ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
  private static final int[] LENGTH_BASE = new int[29];
  private static final int[] LENGTH_EXTRA = new int[29];
  private static final int[] DISTANCE_BASE = new int[30];
  private static final int[] DISTANCE_EXTRA = new int[30];

  static {
    DeflateDecoderBase tables = new DeflateDecoderBase();
    tables.initTables();
    System.arraycopy(tables.lengthBase, 0, LENGTH_BASE, 0, 29);
    System.arraycopy(tables.lengthExtraBits, 0, LENGTH_EXTRA, 0, 29);
    System.arraycopy(tables.distanceBase, 0, DISTANCE_BASE, 0, 30);
    System.arraycopy(tables.distanceExtraBits, 0, DISTANCE_EXTRA, 0, 30);
  }

  private final OutputStream direct;
  private final EncodedOutput out;
  private final int bufferSize;
  private final int windowSize;
  private final byte[] data;
  private int fill;
  private int pos;
  private final int[] head = new int[1 << 15];
  private final int[] prev;
  private final int[] symbols = new int[BLOCK_SYMBOLS];
  private final int[] distances = new int[BLOCK_SYMBOLS];
  private int count;
  private long bits;
  private int bitCount;
  private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

  DeflateWriter(OutputStream direct, int windowBits, EncodedOutput out, int bufferSize) {
    this.direct = direct;
    this.out = out;
    this.bufferSize = bufferSize > 0 ? bufferSize : 4096;
    windowSize = 1 << Math.max(8, Math.min(windowBits, 15));
    data = new byte[2 * windowSize + MAX_MATCH];
    prev = new int[data.length];
    java.util.Arrays.fill(head, -1);
  }

  void write(int b) throws IOException {
    data[fill++] = (byte) b;
    if (fill == data.length) {
      compress(fill - MAX_MATCH);
      // keep the window before pos, drop what is older
      int shift = pos - windowSize;
      System.arraycopy(data, shift, data, 0, fill - shift);
      fill -= shift;
      pos -= shift;
      for (int i = 0; i < head.length; i++) {
        head[i] = head[i] >= shift ? head[i] - shift : -1;
      }
      for (int i = 0; i < fill; i++) {
        prev[i] = prev[i + shift] >= shift ? prev[i + shift] - shift : -1;
      }
    }
  }

  void finish() throws IOException {
    compress(fill);
    flushBlock(true);
    if (bitCount > 0) {
      putBits(0, 8 - bitCount);
    }
    send(true);
  }

  private int hash(int at) {
    return ((data[at] & 0xFF) << 10 ^ (data[at + 1] & 0xFF) << 5 ^ data[at + 2] & 0xFF) & 0x7FFF;
  }

  private void insert(int at) {
    if (at + MIN_MATCH <= fill) {
      int h = hash(at);
      prev[at] = head[h];
      head[h] = at;
    }
  }

  /**
   * Turns the bytes up to limit into literals and matches.
   */
  private void compress(int limit) throws IOException {
    while (pos < limit) {
      int bestLength = 0;
      int bestDistance = 0;
      if (pos + MIN_MATCH <= fill) {
        int max = Math.min(MAX_MATCH, fill - pos);
        int candidate = head[hash(pos)];
        for (int n = 0; candidate >= 0 && pos - candidate <= windowSize && n < CHAIN; n++) {
          int len = 0;
          while (len < max && data[candidate + len] == data[pos + len]) {
            len++;
          }
          if (len > bestLength) {
            bestLength = len;
            bestDistance = pos - candidate;
            if (len == max) {
              break;
            }
          }
          candidate = prev[candidate];
        }
      }
      if (bestLength >= MIN_MATCH) {
        symbols[count] = bestLength;
        distances[count++] = bestDistance;
        for (int i = 0; i < bestLength; i++) {
          insert(pos++);
        }
      } else {
        symbols[count] = data[pos] & 0xFF;
        distances[count++] = 0;
        insert(pos++);
      }
      if (count == BLOCK_SYMBOLS) {
        flushBlock(false);
      }
    }
  }

  private static int lengthCode(int length) {
    int code = 28;
    while (LENGTH_BASE[code] > length) {
      code--;
    }
    return code;
  }

  private static int distanceCode(int distance) {
    int code = 29;
    while (DISTANCE_BASE[code] > distance) {
      code--;
    }
    return code;
  }

  /**
   * Writes the symbols gathered as one block with dynamic codes.
   */
  private void flushBlock(boolean last) throws IOException {
    short[] litFreq = new short[286];
    short[] distFreq = new short[30];
    for (int i = 0; i < count; i++) {
      if (distances[i] == 0) {
        litFreq[symbols[i]]++;
      } else {
        litFreq[257 + lengthCode(symbols[i])]++;
        distFreq[distanceCode(distances[i])]++;
      }
    }
    litFreq[256]++;
    byte[] litLengths = codeLengths(litFreq, 15);
    byte[] distLengths = codeLengths(distFreq, 15);
    int hlit = 286;
    while (hlit > 257 && litLengths[hlit - 1] == 0) {
      hlit--;
    }
    int hdist = 30;
    while (hdist > 1 && distLengths[hdist - 1] == 0) {
      hdist--;
    }
    int[] all = new int[hlit + hdist];
    for (int i = 0; i < hlit; i++) {
      all[i] = litLengths[i];
    }
    for (int i = 0; i < hdist; i++) {
      all[hlit + i] = distLengths[i];
    }
    // the code lengths, runs of them as 16 (repeat the last), 17 and 18 (zeros)
    int[] rle = new int[all.length];
    int[] rleExtra = new int[all.length];
    int n = 0;
    short[] clFreq = new short[19];
    for (int i = 0; i < all.length;) {
      int run = 1;
      while (i + run < all.length && all[i + run] == all[i]) {
        run++;
      }
      if (all[i] == 0 && run >= 3) {
        run = Math.min(run, 138);
        rle[n] = run >= 11 ? 18 : 17;
        rleExtra[n] = run >= 11 ? run - 11 : run - 3;
      } else if (all[i] != 0 && run >= 4) {
        run = Math.min(run - 1, 6);
        rle[n] = all[i];
        clFreq[all[i]]++;
        n++;
        i++;
        rle[n] = 16;
        rleExtra[n] = run - 3;
      } else {
        run = 1;
        rle[n] = all[i];
      }
      clFreq[rle[n]]++;
      n++;
      i += run;
    }
    byte[] clLengths = codeLengths(clFreq, 7);
    int hclen = 19;
    while (hclen > 4 && clLengths[ORDER[hclen - 1]] == 0) {
      hclen--;
    }
    putBits(last ? 1 : 0, 1);
    putBits(2, 2);
    putBits(hlit - 257, 5);
    putBits(hdist - 1, 5);
    putBits(hclen - 4, 4);
    for (int i = 0; i < hclen; i++) {
      putBits(clLengths[ORDER[i]], 3);
    }
    int[] clCodes = codes(clLengths);
    for (int i = 0; i < n; i++) {
      putBits(clCodes[rle[i]], clLengths[rle[i]]);
      if (rle[i] >= 16) {
        putBits(rleExtra[i], rle[i] == 16 ? 2 : rle[i] == 17 ? 3 : 7);
      }
    }
    int[] litCodes = codes(litLengths);
    int[] distCodes = codes(distLengths);
    for (int i = 0; i < count; i++) {
      if (distances[i] == 0) {
        putBits(litCodes[symbols[i]], litLengths[symbols[i]]);
      } else {
        int lc = lengthCode(symbols[i]);
        putBits(litCodes[257 + lc], litLengths[257 + lc]);
        putBits(symbols[i] - LENGTH_BASE[lc], LENGTH_EXTRA[lc]);
        int dc = distanceCode(distances[i]);
        putBits(distCodes[dc], distLengths[dc]);
        putBits(distances[i] - DISTANCE_BASE[dc], DISTANCE_EXTRA[dc]);
      }
    }
    putBits(litCodes[256], litLengths[256]);
    count = 0;
    send(false);
  }

  /**
   * The Huffman code lengths of the frequencies, none over maxBits: a tree built from a MinHeap,
   * its leaves' depths (HuffmanNode.writeCode), with the frequencies flattened until they fit.
   * Two symbols at least get a code.
   */
  private static byte[] codeLengths(short[] freq, int maxBits) {
    short[] f = freq.clone();
    int used = 0;
    for (short x : f) {
      used += x != 0 ? 1 : 0;
    }
    for (int i = 0; used < 2; i++) {
      if (f[i] == 0) {
        f[i] = 1;
        used++;
      }
    }
    while (true) {
      MinHeap heap = new MinHeap(f, f.length);
      while (heap.size > 1) {
        HeapNode a = heap.extractMin();
        HeapNode b = heap.extractMin();
        heap.insert(new HeapNode(a, b));
      }
      byte[] lengths = new byte[f.length];
      heap.extractMin().writeCode(lengths, 0);
      int longest = 0;
      for (byte l : lengths) {
        longest = Math.max(longest, l);
      }
      if (longest <= maxBits) {
        return lengths;
      }
      for (int i = 0; i < f.length; i++) {
        f[i] = (short) (f[i] == 0 ? 0 : (f[i] >> 1) | 1);
      }
    }
  }

  /**
   * The canonical codes of the lengths, bit-reversed as deflate sends them.
   */
  private static int[] codes(byte[] lengths) {
    int[] counts = new int[16];
    for (byte l : lengths) {
      counts[l]++;
    }
    counts[0] = 0;
    int[] next = new int[16];
    for (int len = 1, code = 0; len < 16; len++) {
      code = (code + counts[len - 1]) << 1;
      next[len] = code;
    }
    int[] codes = new int[lengths.length];
    for (int i = 0; i < lengths.length; i++) {
      if (lengths[i] != 0) {
        codes[i] = Integer.reverse(next[lengths[i]]++) >>> (32 - lengths[i]);
      }
    }
    return codes;
  }

  private void putBits(int value, int n) {
    bits |= (long) (value & ((1 << n) - 1)) << bitCount;
    bitCount += n;
    while (bitCount >= 8) {
      pending.write((int) bits);
      bits >>>= 8;
      bitCount -= 8;
    }
  }

  private void send(boolean all) throws IOException {
    if (pending.size() >= bufferSize || all && pending.size() > 0) {
      byte[] b = pending.toByteArray();
      pending.reset();
      if (direct != null) {
        direct.write(b);
      } else {
        out.writeOut(b, 0, b.length);
      }
    }
  }
}
