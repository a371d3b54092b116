package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The PPMd variant H model of 7-Zip folders (method 030401) with 7-Zip's range decoder. Like
 * PpmdModel (variant I) it keeps contexts and symbol statistics in one block handed out in
 * 12-byte units (a context: symbol count, frequency sum or its one symbol, statistics, suffix);
 * when the block is full the model starts afresh.
 */
class PpmdHModel extends PpmdModelBase {
  private static final int DUMMY_SEE = 25 * 16;

  private InputStream input;
  private final int[] ns2Indx = seeGroups(256, 3);
  private final int[][] binSumm = new int[128][64];

  PpmdHModel(int maxOrder, int size) {
    super(maxOrder, DUMMY_SEE, 128);
    reserve(size);
    restartModel();
  }

  /**
   * Decodes size bytes from input to output, fewer when the end marker comes first.
   */
  void decode(InputStream input, OutputStream output, long size) throws IOException {
    this.input = input;
    if (nextByte() != 0) {
      throw new ArchiveException(101, "The PPMd data is damaged.");
    }
    range = MASK;
    code = 0;
    for (int i = 0; i < 4; i++) {
      code = (code << 8) | nextByte();
    }
    byte[] buf = new byte[4096];
    int n = 0;
    for (long done = 0; done < size; done++) {
      int sym = decodeSymbol();
      if (extra || sym == -2) {
        throw new ArchiveException(101, "The PPMd data is damaged.");
      }
      if (sym < 0) {
        break;
      }
      buf[n++] = (byte) sym;
      if (n == buf.length) {
        output.write(buf, 0, n);
        n = 0;
      }
    }
    output.write(buf, 0, n);
  }

  private int nextByte() throws IOException {
    int b = input.read();
    if (b < 0) {
      extra = true;
      return 0;
    }
    return b;
  }

  // ---- memory: a context keeps its symbol count in a word ----

  @Override
  protected int numSymbols(int c) {
    return u16(c);
  }

  @Override
  protected void setNumSymbols(int c, int n) {
    u16(c, n);
  }

  @Override
  protected boolean isContext(int successor) {
    return successor > text;
  }

  // ---- the unit allocator: a free unit holds the next one of its list at its start ----

  @Override
  protected void insertNode(int node, int indx) {
    u32(node, freeList[indx]);
    freeList[indx] = node;
  }

  @Override
  protected int removeNode(int indx) {
    int node = freeList[indx];
    freeList[indx] = u32(node);
    return node;
  }

  /** Glues neighbouring free blocks: a free unit is stamped 0, with its units and the next. */
  @Override
  protected void glueFreeBlocks() {
    int n = 0;
    glueCount = 255;
    if (loUnit != hiUnit) {
      u16(loUnit, 1);
    }
    for (int i = 0; i < INDEXES; i++) {
      int nu = indx2Units[i];
      int next = freeList[i];
      freeList[i] = 0;
      while (next != 0) {
        int node = next;
        next = u32(node);
        u16(node, 0);
        u16(node + 2, nu);
        u32(node + 4, n);
        n = node;
      }
    }
    int head = n;
    int prev = -1;
    while (n != 0) {
      int node = n;
      int nu = u16(node + 2);
      n = u32(node + 4);
      if (nu == 0) {
        if (prev < 0) {
          head = n;
        } else {
          u32(prev, n);
        }
        continue;
      }
      prev = node + 4;
      while (true) {
        int node2 = node + nu * UNIT_SIZE;
        nu += u16(node2 + 2);
        if (u16(node2) != 0 || nu >= 0x10000) {
          break;
        }
        u16(node + 2, nu);
        u16(node2 + 2, 0);
      }
    }
    for (n = head; n != 0;) {
      int node = n;
      int nu = u16(node + 2);
      n = u32(node + 4);
      if (nu != 0) {
        freeBlock(node, nu);
      }
    }
  }

  // ---- the model ----

  @Override
  protected void resetStatistics() {
    for (int i = 0; i < 128; i++) {
      for (int k = 0; k < 8; k++) {
        int val = BIN_SCALE - INIT_BIN_ESC[k] / (i + 2);
        for (int m = 0; m < 64; m += 8) {
          binSumm[i][k + m] = val;
        }
      }
    }
    for (int i = 0; i < 25; i++) {
      for (int k = 0; k < 16; k++) {
        seeSumm[i * 16 + k] = (5 * i + 10) << (PERIOD_BITS - 4);
        seeShift[i * 16 + k] = PERIOD_BITS - 4;
        seeCount[i * 16 + k] = 4;
      }
    }
  }

  @Override
  protected int suffixState(int c) {
    if (numSymbols(c) == 1) {
      return c + 2;
    }
    int sym = sym(foundState);
    int s;
    for (s = stats(c); sym(s) != sym; s += 6) {
    }
    return s;
  }

  @Override
  protected int newContextHeader(int newSym) {
    return 1;
  }

  @Override
  protected int inheritedFreq(int c, int s) {
    int cf = freq(s) - 1;
    int s0 = summFreq(c) - numSymbols(c) - cf;
    return 1 + (2 * cf <= s0 ? (5 * cf > s0 ? 1 : 0) : (2 * cf + s0 - 1) / (2 * s0) + 1);
  }

  @Override
  protected void updateModel() {
    raiseInSuffix();
    if (orderFall == 0) {
      maxContext = minContext = createSuccessors(orderFall == 0, 0, minContext);
      if (minContext == 0) {
        restartModel();
        return;
      }
      u32(foundState + 2, minContext);
      return;
    }
    mem[text++] = (byte) sym(foundState);
    if (text >= unitsStart) {
      restartModel();
      return;
    }
    int maxSuccessor = text;
    int minSuccessor = successor(foundState);
    if (minSuccessor != 0) {
      if (minSuccessor <= maxSuccessor) {
        int cs = createSuccessors(orderFall == 0, 0, minContext);
        if (cs == 0) {
          restartModel();
          return;
        }
        minSuccessor = cs;
      }
      if (--orderFall == 0) {
        maxSuccessor = minSuccessor;
        text -= maxContext != minContext ? 1 : 0;
      }
    } else {
      u32(foundState + 2, maxSuccessor);
      minSuccessor = minContext;
    }
    int mc = minContext;
    int c = maxContext;
    maxContext = minContext = minSuccessor;
    if (c == mc) {
      return;
    }
    int ns = numSymbols(mc);
    long s0 = (summFreq(mc) - ns - (freq(foundState) - 1)) & MASK;
    do {
      int ns1 = numSymbols(c);
      long sum;
      if (ns1 != 1) {
        if (!growStats(c, ns1)) {
          restartModel();
          return;
        }
        sum = summFreq(c);
        sum += (2 * ns1 < ns ? 1 : 0) + 2 * (4 * ns1 <= ns && sum <= 8 * ns1 ? 1 : 0);
      } else {
        int freq = unfoldStats(c);
        if (freq < 0) {
          restartModel();
          return;
        }
        sum = freq + initEsc + (ns > 3 ? 1 : 0);
      }
      int st = stats(c) + ns1 * 6;
      long cf = 2 * (sum + 6) * freq(foundState);
      long sf = s0 + sum;
      u8(st, sym(foundState));
      u16(c, ns1 + 1);
      u32(st + 2, maxSuccessor);
      if (cf < 6 * sf) {
        cf = 1 + (cf > sf ? 1 : 0) + (cf >= 4 * sf ? 1 : 0);
        sum += 3;
      } else {
        cf = 4 + (cf >= 9 * sf ? 1 : 0) + (cf >= 12 * sf ? 1 : 0) + (cf >= 15 * sf ? 1 : 0);
        sum += cf;
      }
      u16(c + 2, (int) sum);
      u8(st + 1, (int) cf);
      c = suffix(c);
    } while (c != mc);
  }

  @Override
  protected int singleFreq(int c, int stats, int escFreq) {
    int freq = freq(stats);
    do {
      escFreq >>= 1;
      freq = (freq + 1) >> 1;
    } while (escFreq > 1);
    return freq;
  }

  /** The SEE slot; the high-bits flag is that of the symbol last found. */
  @Override
  protected int seeContext(int mc, int numMasked) {
    int numStats = numSymbols(mc);
    int nonMasked = numStats - numMasked;
    return ns2Indx[nonMasked - 1] * 16
        + (Integer.compareUnsigned(nonMasked, numSymbols(suffix(mc)) - numStats) < 0 ? 1 : 0)
        + 2 * (summFreq(mc) < 11 * numStats ? 1 : 0) + 4 * (numMasked > nonMasked ? 1 : 0) + flag3(sym(foundState));
  }

  @Override
  protected boolean isSuccess(int freq, int summ) {
    return 2 * freq > summ;
  }

  // ---- the range decoder ----

  @Override
  protected void normalize() throws IOException {
    while (range < TOP) {
      code = ((code << 8) | nextByte()) & MASK;
      range = (range << 8) & MASK;
    }
  }

  @Override
  protected void decodeRange(long start, long size) throws IOException {
    code = (code - start * range) & MASK;
    range = (range * size) & MASK;
    normalize();
  }

  @Override
  protected void decodeBinEscape(long size0) throws IOException {
    code = (code - size0) & MASK;
    range = (range - size0) & MASK;
    normalize();
  }

  @Override
  protected int[] binRow(int freq) {
    return binSumm[freq - 1];
  }

  @Override
  protected int binFlags(int c, int s) {
    return flag4(sym(s)) + flag3(sym(foundState));
  }
}
