package NorriTix;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The PPMd variant I (rev. 1) model of zip entries of method 98, with its carryless range decoder.
 * Contexts and their symbol statistics live in one block of sizeAlloc megabytes, handed out in
 * 12-byte units (a context: symbol count, flags, frequency sum or its one symbol, statistics,
 * suffix; a symbol: byte, frequency, successor). When the block is full the model restarts
 * (restoration method 0) or cuts its contexts down (1).
 */
class PpmdModel extends PpmdModelBase {
  private static final int EMPTY_NODE = 0xFFFFFFFF;
  private static final int FLAG_RESCALED = 1 << 2;
  private static final int FLAG_PREV_HIGH = 1 << 4;
  private static final long BOT = 1 << 15;
  private static final int DUMMY_SEE = 24 * 32;

  private final int sizeAlloc;
  private int restoreMethod;
  private long low;
  private boolean coderStarted;
  private int glueHead;
  private BitReader input;
  private final int[] stamps = new int[INDEXES];
  private final int[] ns2Indx = seeGroups(260, 5);
  private final int[][] binSumm = new int[25][64];

  PpmdModel(int maxOrder, int sizeAlloc) {
    super(maxOrder, DUMMY_SEE, 196);
    this.sizeAlloc = sizeAlloc;
  }

  /**
   * Reserves the model's sizeAlloc megabytes; false when that is more than limit bytes or the
   * memory can't be had.
   */
  boolean allocate(long limit) {
    long bytes = (long) sizeAlloc << 20;
    if (bytes > limit) {
      return false;
    }
    try {
      reserve((int) bytes);
      return true;
    } catch (OutOfMemoryError e) {
      return false;
    }
  }

  /**
   * Starts the model afresh with the given restoration method; the range decoder starts on the
   * next decode.
   */
  void start(int restoreMethod) {
    this.restoreMethod = restoreMethod;
    restartModel();
    coderStarted = false;
  }

  /**
   * Decodes symbols from input to output: 1 at the end marker, 0 when the input runs out first,
   * 2 when the data is damaged.
   */
  int decode(BitReader input, OutputStream output) throws IOException {
    this.input = input;
    if (!coderStarted) {
      coderStarted = true;
      code = 0;
      range = MASK;
      low = 0;
      for (int i = 0; i < 4; i++) {
        code = (code << 8) | nextByte();
      }
      if (code == MASK) {
        return 2;
      }
    }
    byte[] buf = new byte[4096];
    int n = 0;
    try {
      while (true) {
        int sym = decodeSymbol();
        if (extra || sym < 0) {
          return extra ? 0 : sym == -1 ? 1 : 2;
        }
        buf[n++] = (byte) sym;
        if (n == buf.length) {
          output.write(buf, 0, n);
          n = 0;
        }
      }
    } finally {
      output.write(buf, 0, n);
    }
  }

  private int nextByte() {
    int b = input.readBits(8);
    if (b < 0) {
      extra = true;
      return 0;
    }
    return b;
  }

  // ---- memory: a context keeps its symbol count less one in a byte, then its flags ----

  private int numStats(int c) {
    return u8(c);
  }

  private int flags(int c) {
    return u8(c + 1);
  }

  @Override
  protected int numSymbols(int c) {
    return u8(c) + 1;
  }

  @Override
  protected void setNumSymbols(int c, int n) {
    u8(c, n - 1);
  }

  @Override
  protected boolean isContext(int successor) {
    return successor >= unitsStart;
  }

  // ---- the unit allocator: a free unit is marked empty and holds the next one and its units ----

  @Override
  protected void insertNode(int node, int indx) {
    u32(node, EMPTY_NODE);
    u32(node + 4, freeList[indx]);
    u32(node + 8, indx2Units[indx]);
    freeList[indx] = node;
    stamps[indx]++;
  }

  @Override
  protected int removeNode(int indx) {
    int node = freeList[indx];
    freeList[indx] = u32(node + 4);
    stamps[indx]--;
    return node;
  }

  /** Where a link is kept: a heap address, or -1 - i for free list i, or the glue's head. */
  private void setLink(int at, int value) {
    if (at >= 0) {
      u32(at, value);
    } else if (at == Integer.MIN_VALUE) {
      glueHead = value;
    } else {
      freeList[-1 - at] = value;
    }
  }

  @Override
  protected void glueFreeBlocks() {
    glueCount = 1 << 13;
    java.util.Arrays.fill(stamps, 0);
    if (loUnit != hiUnit) {
      u32(loUnit, 0);
    }
    int prev = Integer.MIN_VALUE;
    for (int i = 0; i < INDEXES; i++) {
      int next = freeList[i];
      freeList[i] = 0;
      while (next != 0) {
        int node = next;
        int nu = u32(node + 8);
        setLink(prev, next);
        next = u32(node + 4);
        if (nu != 0) {
          prev = node + 4;
          int node2;
          while (u32(node2 = node + nu * UNIT_SIZE) == EMPTY_NODE) {
            nu += u32(node2 + 8);
            u32(node2 + 8, 0);
            u32(node + 8, nu);
          }
        }
      }
    }
    setLink(prev, 0);
    int n = glueHead;
    while (n != 0) {
      int node = n;
      int nu = u32(node + 8);
      n = u32(node + 4);
      if (nu != 0) {
        freeBlock(node, nu);
      }
    }
  }

  private void specialFreeUnit(int ptr) {
    if (ptr != unitsStart) {
      insertNode(ptr, 0);
    } else {
      unitsStart += UNIT_SIZE;
    }
  }

  private void expandTextArea() {
    int[] count = new int[INDEXES];
    if (loUnit != hiUnit) {
      u32(loUnit, 0);
    }
    int node = unitsStart;
    while (u32(node) == EMPTY_NODE) {
      int nu = u32(node + 8);
      u32(node, 0);
      count[u2i(nu)]++;
      node += nu * UNIT_SIZE;
    }
    unitsStart = node;
    for (int i = 0; i < INDEXES; i++) {
      int cnt = count[i];
      if (cnt == 0) {
        continue;
      }
      int prev = -1 - i;
      int n = freeList[i];
      stamps[i] -= cnt;
      while (true) {
        node = n;
        n = u32(node + 4);
        if (u32(node) != 0) {
          prev = node + 4;
          continue;
        }
        setLink(prev, n);
        if (--cnt == 0) {
          break;
        }
      }
    }
  }

  private long usedMemory() {
    long v = 0;
    for (int i = 0; i < INDEXES; i++) {
      v += (long) stamps[i] * indx2Units[i];
    }
    return (size - (hiUnit - loUnit) - (unitsStart - text) - v * UNIT_SIZE) & MASK;
  }

  // ---- the model ----

  @Override
  protected void restartModel() {
    java.util.Arrays.fill(stamps, 0);
    super.restartModel();
    u8(maxContext + 1, 0);
  }

  @Override
  protected void resetStatistics() {
    for (int i = 0, m = 0; m < 25; m++) {
      while (ns2Indx[i] == m) {
        i++;
      }
      for (int k = 0; k < 8; k++) {
        int val = BIN_SCALE - INIT_BIN_ESC[k] / (i + 1);
        for (int r = 0; r < 64; r += 8) {
          binSumm[m][k + r] = val;
        }
      }
    }
    for (int i = 0, m = 0; m < 24; m++) {
      while (ns2Indx[i + 3] == m + 3) {
        i++;
      }
      for (int k = 0; k < 32; k++) {
        seeSumm[m * 32 + k] = (2 * i + 5) << (PERIOD_BITS - 4);
        seeShift[m * 32 + k] = PERIOD_BITS - 4;
        seeCount[m * 32 + k] = 7;
      }
    }
  }

  private void refresh(int ctx, int oldNU, int scale) {
    int i = numStats(ctx);
    int s = shrinkUnits(stats(ctx), oldNU, (i + 2) >> 1);
    u32(ctx + 4, s);
    scale |= summFreq(ctx) >= 1 << 15 ? 1 : 0;
    int flags = sym(s) + 0xC0;
    int freq = freq(s);
    int escFreq = summFreq(ctx) - freq;
    freq = (freq + scale) >> scale;
    int sumFreq = freq;
    u8(s + 1, freq);
    do {
      s += 6;
      freq = freq(s);
      escFreq -= freq;
      freq = (freq + scale) >> scale;
      sumFreq += freq;
      u8(s + 1, freq);
      flags |= sym(s) + 0xC0;
    } while (--i != 0);
    u16(ctx + 2, sumFreq + ((escFreq + scale) >>> scale));
    u8(ctx + 1, (flags(ctx) & (FLAG_PREV_HIGH + FLAG_RESCALED * scale)) + ((flags >> 5) & 8));
  }

  private int cutOff(int ctx, int order) {
    int ns = numStats(ctx);
    if (ns == 0) {
      int s = ctx + 2;
      int successor = successor(s);
      if (successor >= unitsStart) {
        successor = order < maxOrder ? cutOff(successor, order + 1) : 0;
        u32(s + 2, successor);
        if (successor != 0 || order <= 9) {
          return ctx;
        }
      }
      specialFreeUnit(ctx);
      return 0;
    }
    int nu = (ns + 2) >> 1;
    int indx = u2i(nu);
    int stats = stats(ctx);
    if (Integer.compareUnsigned(stats - unitsStart, 1 << 14) <= 0
        && Integer.compareUnsigned(stats, freeList[indx]) <= 0) {
      int ptr = removeNode(indx);
      u32(ctx + 4, ptr);
      copyUnits(ptr, stats, nu);
      if (stats != unitsStart) {
        insertNode(stats, indx);
      } else {
        unitsStart += indx2Units[indx] * UNIT_SIZE;
      }
      stats = ptr;
    }
    int s = stats + ns * 6;
    do {
      int successor = successor(s);
      if (successor < unitsStart) {
        int s2 = stats + (ns--) * 6;
        if (order != 0) {
          if (s != s2) {
            copyState(s, s2);
          }
        } else {
          swapStates(s, s2);
          u32(s2 + 2, 0);
        }
      } else {
        u32(s + 2, order < maxOrder ? cutOff(successor, order + 1) : 0);
      }
      s -= 6;
    } while (s >= stats);
    if (ns != numStats(ctx) && order != 0) {
      if (ns < 0) {
        insertNode(stats, u2i(nu));
        specialFreeUnit(ctx);
        return 0;
      }
      u8(ctx, ns);
      if (ns == 0) {
        int sym = sym(stats);
        u8(ctx + 1, (flags(ctx) & FLAG_PREV_HIGH) + flag3(sym));
        u8(ctx + 2, sym);
        u8(ctx + 3, (freq(stats) + 11) >> 3);
        u32(ctx + 4, successor(stats));
        insertNode(stats, u2i(nu));
      } else {
        refresh(ctx, nu, summFreq(ctx) > 16 * ns ? 1 : 0);
      }
    }
    return ctx;
  }

  private void restoreModel(int ctxError) {
    text = alignOffset;
    int c;
    for (c = maxContext; c != ctxError; c = suffix(c)) {
      u8(c, numStats(c) - 1);
      if (numStats(c) == 0) {
        int s = stats(c);
        u8(c + 1, (flags(c) & FLAG_PREV_HIGH) + flag3(sym(s)));
        u8(c + 2, sym(s));
        u8(c + 3, (freq(s) + 11) >> 3);
        u32(c + 4, successor(s));
        specialFreeUnit(s);
      } else {
        refresh(c, (numStats(c) + 3) >> 1, 0);
      }
    }
    for (; c != minContext; c = suffix(c)) {
      if (numStats(c) == 0) {
        u8(c + 3, (u8(c + 3) + 1) >> 1);
      } else {
        u16(c + 2, summFreq(c) + 4);
        if (summFreq(c) > 128 + 4 * numStats(c)) {
          refresh(c, (numStats(c) + 2) >> 1, 1);
        }
      }
    }
    if (restoreMethod == 0 || usedMemory() < (size >>> 1)) {
      restartModel();
    } else {
      while (suffix(maxContext) != 0) {
        maxContext = suffix(maxContext);
      }
      do {
        cutOff(maxContext, 0);
        expandTextArea();
      } while (usedMemory() > 3L * (size >>> 2));
      glueCount = 0;
      orderFall = maxOrder;
    }
    minContext = maxContext;
  }

  @Override
  protected int suffixState(int c) {
    int s;
    if (numStats(c) != 0) {
      int sym = sym(foundState);
      for (s = stats(c); sym(s) != sym; s += 6) {
      }
      if (freq(s) < MAX_FREQ - 9) {
        u8(s + 1, freq(s) + 1);
        u16(c + 2, summFreq(c) + 1);
      }
    } else {
      s = c + 2;
      u8(s + 1, freq(s) + (numStats(suffix(c)) == 0 && freq(s) < 24 ? 1 : 0));
    }
    return s;
  }

  @Override
  protected int newContextHeader(int newSym) {
    return (flag4(sym(foundState)) + flag3(newSym)) << 8;
  }

  @Override
  protected int inheritedFreq(int c, int s) {
    int cf = freq(s) - 1;
    int s0 = summFreq(c) - numStats(c) - cf;
    return 1 + (2 * cf <= s0 ? (5 * cf > s0 ? 1 : 0) : (cf + 2 * s0 - 3) / s0);
  }

  private int reduceOrder(int s1, int c) {
    int s;
    int c1 = c;
    int upBranch = text;
    u32(foundState + 2, upBranch);
    orderFall++;
    while (true) {
      if (s1 != 0) {
        c = suffix(c);
        s = s1;
        s1 = 0;
      } else {
        if (suffix(c) == 0) {
          return c;
        }
        c = suffix(c);
        if (numStats(c) != 0) {
          s = stats(c);
          while (sym(s) != sym(foundState)) {
            s += 6;
          }
          if (freq(s) < MAX_FREQ - 9) {
            u8(s + 1, freq(s) + 2);
            u16(c + 2, summFreq(c) + 2);
          }
        } else {
          s = c + 2;
          u8(s + 1, freq(s) + (freq(s) < 32 ? 1 : 0));
        }
      }
      if (successor(s) != 0) {
        break;
      }
      u32(s + 2, upBranch);
      orderFall++;
    }
    if (successor(s) <= upBranch) {
      int s2 = foundState;
      foundState = s;
      u32(s + 2, createSuccessors(false, 0, c));
      foundState = s2;
    }
    int successor = successor(s);
    if (orderFall == 1 && c1 == maxContext) {
      u32(foundState + 2, successor);
      text--;
    }
    return successor;
  }

  @Override
  protected void updateModel() {
    int minSuccessor = successor(foundState);
    int fFreq = freq(foundState);
    int fSymbol = sym(foundState);
    int s = raiseInSuffix();
    int c = maxContext;
    if (orderFall == 0 && minSuccessor != 0) {
      int cs = createSuccessors(true, s, minContext);
      if (cs == 0) {
        u32(foundState + 2, 0);
        restoreModel(c);
        return;
      }
      u32(foundState + 2, cs);
      minContext = maxContext = cs;
      return;
    }
    mem[text++] = (byte) fSymbol;
    if (text >= unitsStart) {
      restoreModel(c);
      return;
    }
    int maxSuccessor = text;
    if (minSuccessor == 0) {
      int cs = reduceOrder(s, minContext);
      if (cs == 0) {
        restoreModel(c);
        return;
      }
      minSuccessor = cs;
    } else if (minSuccessor < unitsStart) {
      int cs = createSuccessors(false, s, minContext);
      if (cs == 0) {
        restoreModel(c);
        return;
      }
      minSuccessor = cs;
    }
    if (--orderFall == 0) {
      maxSuccessor = minSuccessor;
      text -= maxContext != minContext ? 1 : 0;
    }
    int flag = flag3(fSymbol);
    int ns = numStats(minContext);
    long s0 = (summFreq(minContext) - ns - fFreq) & MASK;
    for (; c != minContext; c = suffix(c)) {
      int ns1 = numStats(c);
      long sum;
      if (ns1 != 0) {
        if (!growStats(c, ns1 + 1)) {
          restoreModel(c);
          return;
        }
        sum = summFreq(c) + (3 * ns1 + 1 < ns ? 1 : 0);
      } else {
        int freq = unfoldStats(c);
        if (freq < 0) {
          restoreModel(c);
          return;
        }
        sum = freq + initEsc + (ns > 2 ? 1 : 0);
      }
      int st = stats(c) + (ns1 + 1) * 6;
      long cf = 2 * (sum + 6) * fFreq;
      long sf = s0 + sum;
      u8(st, fSymbol);
      u8(c, ns1 + 1);
      u32(st + 2, maxSuccessor);
      u8(c + 1, flags(c) | flag);
      if (cf < 6 * sf) {
        cf = 1 + (cf > sf ? 1 : 0) + (cf >= 4 * sf ? 1 : 0);
        sum += 4;
      } else {
        cf = 4 + (cf > 9 * sf ? 1 : 0) + (cf > 12 * sf ? 1 : 0) + (cf > 15 * sf ? 1 : 0);
        sum += cf;
      }
      u16(c + 2, (int) sum);
      u8(st + 1, (int) cf);
    }
    maxContext = minContext = minSuccessor;
  }

  @Override
  protected int singleFreq(int c, int stats, int escFreq) {
    int freq = (2 * freq(stats) + escFreq - 1) / escFreq;
    if (freq > MAX_FREQ / 3) {
      freq = MAX_FREQ / 3;
    }
    u8(c + 1, (flags(c) & FLAG_PREV_HIGH) + flag3(sym(stats)));
    return freq;
  }

  @Override
  protected void rescaled(int c) {
    u8(c + 1, flags(c) | FLAG_RESCALED);
  }

  @Override
  protected int seeContext(int mc, int numMasked) {
    int numStats = numStats(mc);
    return (ns2Indx[numStats + 2] - 3) * 32 + (summFreq(mc) > 11 * (numStats + 1) ? 1 : 0)
        + 2 * (2 * numStats < numStats(suffix(mc)) + numMasked - 1 ? 1 : 0) + flags(mc);
  }

  @Override
  protected boolean isSuccess(int freq, int summ) {
    return 2 * freq >= summ;
  }

  // ---- the range decoder ----

  @Override
  protected void normalize() {
    while (true) {
      if ((low ^ ((low + range) & MASK)) >= TOP) {
        if (range >= BOT) {
          return;
        }
        range = (-low) & (BOT - 1);
      }
      code = ((code << 8) | nextByte()) & MASK;
      range = (range << 8) & MASK;
      low = (low << 8) & MASK;
    }
  }

  @Override
  protected void decodeRange(long start, long size) {
    start *= range;
    low = (low + start) & MASK;
    code = (code - start) & MASK;
    range = (range * size) & MASK;
    normalize();
  }

  @Override
  protected long limitTotal(long total) {
    return Math.min(total, range);
  }

  @Override
  protected void decodeBinEscape(long size0) {
    low = (low + size0) & MASK;
    code = (code - size0) & MASK;
    range = ((range & ~(long) (BIN_SCALE - 1)) - size0) & MASK;
    normalize();
  }

  @Override
  protected int[] binRow(int freq) {
    return binSumm[ns2Indx[freq - 1]];
  }

  @Override
  protected int binFlags(int c, int s) {
    return flags(c);
  }
}
