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
class PpmdModel {
  private static final int MAX_FREQ = 124;
  private static final int UNIT_SIZE = 12;
  private static final int INDEXES = 38;
  private static final int PERIOD_BITS = 7;
  private static final int BIN_SCALE = 1 << 14;
  private static final int EMPTY_NODE = 0xFFFFFFFF;
  private static final int FLAG_RESCALED = 1 << 2;
  private static final int FLAG_PREV_HIGH = 1 << 4;
  private static final long MASK = 0xFFFFFFFFL;
  private static final long TOP = 1 << 24;
  private static final long BOT = 1 << 15;
  private static final int DUMMY_SEE = 24 * 32;
  private static final int[] EXP_ESCAPE = { 25, 14, 9, 7, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2 };
  private static final int[] INIT_BIN_ESC = { 0x3CDD, 0x1F3F, 0x59BF, 0x48F3, 0x64A1, 0x5ABC, 0x6632, 0x6051 };

  private final int maxOrder;
  private final int sizeAlloc;
  private int restoreMethod;
  private byte[] mem;
  private int size;
  private int alignOffset;
  private int minContext;
  private int maxContext;
  private int foundState;
  private int orderFall;
  private int initEsc;
  private int prevSuccess;
  private int runLength;
  private int initRL;
  private int glueCount;
  private int loUnit;
  private int hiUnit;
  private int text;
  private int unitsStart;
  private long range;
  private long code;
  private long low;
  private boolean coderStarted;
  private int glueHead;
  private long escFreq;
  private boolean extra;
  private BitReader input;
  private final int[] indx2Units = new int[INDEXES];
  private final int[] units2Indx = new int[128];
  private final int[] freeList = new int[INDEXES];
  private final int[] stamps = new int[INDEXES];
  private final int[] ns2BSIndx = new int[256];
  private final int[] ns2Indx = new int[260];
  private final int[] seeSumm = new int[DUMMY_SEE + 1];
  private final int[] seeShift = new int[DUMMY_SEE + 1];
  private final int[] seeCount = new int[DUMMY_SEE + 1];
  private final int[][] binSumm = new int[25][64];
  private final int[] charMask = new int[256];
  private final int[] ps = new int[17];
  private final byte[] swap = new byte[6];

  PpmdModel(int maxOrder, int sizeAlloc) {
    this.maxOrder = maxOrder;
    this.sizeAlloc = sizeAlloc;
    for (int i = 0, k = 0; i < INDEXES; i++) {
      int step = i >= 12 ? 4 : (i >> 2) + 1;
      do {
        units2Indx[k++] = i;
      } while (--step != 0);
      indx2Units[i] = k;
    }
    ns2BSIndx[1] = 2;
    java.util.Arrays.fill(ns2BSIndx, 2, 11, 4);
    java.util.Arrays.fill(ns2BSIndx, 11, 256, 6);
    int i = 0;
    for (; i < 5; i++) {
      ns2Indx[i] = i;
    }
    for (int m = i, k = 1; i < 260; i++) {
      ns2Indx[i] = m;
      if (--k == 0) {
        k = ++m - 4;
      }
    }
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
      size = (int) bytes;
      alignOffset = (4 - size) & 3;
      mem = new byte[alignOffset + size + UNIT_SIZE];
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

  // ---- memory: bytes, little-endian words, contexts, symbols and free-list nodes ----

  private int u8(int a) {
    return mem[a] & 0xFF;
  }

  private void u8(int a, int v) {
    mem[a] = (byte) v;
  }

  private int u16(int a) {
    return (mem[a] & 0xFF) | (mem[a + 1] & 0xFF) << 8;
  }

  private void u16(int a, int v) {
    mem[a] = (byte) v;
    mem[a + 1] = (byte) (v >> 8);
  }

  private int u32(int a) {
    return u16(a) | u16(a + 2) << 16;
  }

  private void u32(int a, int v) {
    u16(a, v);
    u16(a + 2, v >>> 16);
  }

  private int numStats(int c) {
    return u8(c);
  }

  private int flags(int c) {
    return u8(c + 1);
  }

  private int summFreq(int c) {
    return u16(c + 2);
  }

  private int stats(int c) {
    return u32(c + 4);
  }

  private int suffix(int c) {
    return u32(c + 8);
  }

  private int sym(int s) {
    return u8(s);
  }

  private int freq(int s) {
    return u8(s + 1);
  }

  private int successor(int s) {
    return u32(s + 2);
  }

  private static int flag3(int sym) {
    return ((sym + 0xC0) >> 5) & 8;
  }

  private static int flag4(int sym) {
    return ((sym + 0xC0) >> 4) & 16;
  }

  private int u2i(int nu) {
    return units2Indx[nu - 1];
  }

  private void copyUnits(int dest, int src, int nu) {
    System.arraycopy(mem, src, mem, dest, nu * UNIT_SIZE);
  }

  private void copyState(int dest, int src) {
    System.arraycopy(mem, src, mem, dest, 6);
  }

  private void swapStates(int a, int b) {
    System.arraycopy(mem, a, swap, 0, 6);
    System.arraycopy(mem, b, mem, a, 6);
    System.arraycopy(swap, 0, mem, b, 6);
  }

  // ---- the unit allocator ----

  private void insertNode(int node, int indx) {
    u32(node, EMPTY_NODE);
    u32(node + 4, freeList[indx]);
    u32(node + 8, indx2Units[indx]);
    freeList[indx] = node;
    stamps[indx]++;
  }

  private int removeNode(int indx) {
    int node = freeList[indx];
    freeList[indx] = u32(node + 4);
    stamps[indx]--;
    return node;
  }

  private void splitBlock(int ptr, int oldIndx, int newIndx) {
    int nu = indx2Units[oldIndx] - indx2Units[newIndx];
    ptr += indx2Units[newIndx] * UNIT_SIZE;
    int i = u2i(nu);
    if (indx2Units[i] != nu) {
      int k = indx2Units[--i];
      insertNode(ptr + k * UNIT_SIZE, nu - k - 1);
    }
    insertNode(ptr, i);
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

  private void glueFreeBlocks() {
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
      if (nu == 0) {
        continue;
      }
      for (; nu > 128; nu -= 128, node += 128 * UNIT_SIZE) {
        insertNode(node, INDEXES - 1);
      }
      int i = u2i(nu);
      if (indx2Units[i] != nu) {
        int k = indx2Units[--i];
        insertNode(node + k * UNIT_SIZE, nu - k - 1);
      }
      insertNode(node, i);
    }
  }

  private int allocUnitsRare(int indx) {
    if (glueCount == 0) {
      glueFreeBlocks();
      if (freeList[indx] != 0) {
        return removeNode(indx);
      }
    }
    int i = indx;
    do {
      if (++i == INDEXES) {
        int numBytes = indx2Units[indx] * UNIT_SIZE;
        glueCount--;
        return unitsStart - text > numBytes ? (unitsStart -= numBytes) : 0;
      }
    } while (freeList[i] == 0);
    int block = removeNode(i);
    splitBlock(block, i, indx);
    return block;
  }

  private int allocUnits(int indx) {
    if (freeList[indx] != 0) {
      return removeNode(indx);
    }
    int numBytes = indx2Units[indx] * UNIT_SIZE;
    if (hiUnit - loUnit >= numBytes) {
      loUnit += numBytes;
      return loUnit - numBytes;
    }
    return allocUnitsRare(indx);
  }

  private int shrinkUnits(int oldPtr, int oldNU, int newNU) {
    int i0 = u2i(oldNU);
    int i1 = u2i(newNU);
    if (i0 == i1) {
      return oldPtr;
    }
    if (freeList[i1] != 0) {
      int ptr = removeNode(i1);
      copyUnits(ptr, oldPtr, newNU);
      insertNode(oldPtr, i0);
      return ptr;
    }
    splitBlock(oldPtr, i0, i1);
    return oldPtr;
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

  private void restartModel() {
    java.util.Arrays.fill(freeList, 0);
    java.util.Arrays.fill(stamps, 0);
    text = alignOffset;
    hiUnit = text + size;
    loUnit = unitsStart = hiUnit - size / 8 / UNIT_SIZE * 7 * UNIT_SIZE;
    glueCount = 0;
    orderFall = maxOrder;
    runLength = initRL = -(maxOrder < 12 ? maxOrder : 12) - 1;
    prevSuccess = 0;
    hiUnit -= UNIT_SIZE;
    int mc = hiUnit;
    int s = loUnit;
    loUnit += 128 * UNIT_SIZE;
    maxContext = minContext = mc;
    foundState = s;
    u8(mc + 1, 0);
    u8(mc, 255);
    u16(mc + 2, 257);
    u32(mc + 4, s);
    u32(mc + 8, 0);
    for (int i = 0; i < 256; i++, s += 6) {
      u8(s, i);
      u8(s + 1, 1);
      u32(s + 2, 0);
    }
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
    seeSumm[DUMMY_SEE] = 0;
    seeShift[DUMMY_SEE] = PERIOD_BITS;
    seeCount[DUMMY_SEE] = 64;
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

  private int createSuccessors(boolean skip, int s1, int c) {
    int upBranch = successor(foundState);
    int numPs = 0;
    if (!skip) {
      ps[numPs++] = foundState;
    }
    while (suffix(c) != 0) {
      int s;
      c = suffix(c);
      if (s1 != 0) {
        s = s1;
        s1 = 0;
      } else if (numStats(c) != 0) {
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
      int successor = successor(s);
      if (successor != upBranch) {
        c = successor;
        if (numPs == 0) {
          return c;
        }
        break;
      }
      ps[numPs++] = s;
    }
    int newSym = u8(upBranch);
    upBranch++;
    int flags = flag4(sym(foundState)) + flag3(newSym);
    int newFreq;
    if (numStats(c) == 0) {
      newFreq = u8(c + 3);
    } else {
      int s;
      for (s = stats(c); sym(s) != newSym; s += 6) {
      }
      int cf = freq(s) - 1;
      int s0 = summFreq(c) - numStats(c) - cf;
      newFreq = 1 + (2 * cf <= s0 ? (5 * cf > s0 ? 1 : 0) : (cf + 2 * s0 - 3) / s0);
    }
    do {
      int c1;
      if (hiUnit != loUnit) {
        c1 = hiUnit -= UNIT_SIZE;
      } else if (freeList[0] != 0) {
        c1 = removeNode(0);
      } else {
        c1 = allocUnitsRare(0);
        if (c1 == 0) {
          return 0;
        }
      }
      u8(c1 + 1, flags);
      u8(c1, 0);
      u8(c1 + 2, newSym);
      u8(c1 + 3, newFreq);
      u32(c1 + 4, upBranch);
      u32(c1 + 8, c);
      u32(ps[--numPs] + 2, c1);
      c = c1;
    } while (numPs != 0);
    return c;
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

  private void updateModel() {
    int minSuccessor = successor(foundState);
    int fFreq = freq(foundState);
    int fSymbol = sym(foundState);
    int s = 0;
    int c;
    if (fFreq < MAX_FREQ / 4 && suffix(minContext) != 0) {
      c = suffix(minContext);
      if (numStats(c) == 0) {
        s = c + 2;
        if (freq(s) < 32) {
          u8(s + 1, freq(s) + 1);
        }
      } else {
        s = stats(c);
        if (sym(s) != fSymbol) {
          do {
            s += 6;
          } while (sym(s) != fSymbol);
          if (freq(s) >= freq(s - 6)) {
            swapStates(s, s - 6);
            s -= 6;
          }
        }
        if (freq(s) < MAX_FREQ - 9) {
          u8(s + 1, freq(s) + 2);
          u16(c + 2, summFreq(c) + 2);
        }
      }
    }
    c = maxContext;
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
        if ((ns1 & 1) != 0) {
          int oldNU = (ns1 + 1) >> 1;
          int i = u2i(oldNU);
          if (i != u2i(oldNU + 1)) {
            int ptr = allocUnits(i + 1);
            if (ptr == 0) {
              restoreModel(c);
              return;
            }
            int oldPtr = stats(c);
            copyUnits(ptr, oldPtr, oldNU);
            insertNode(oldPtr, i);
            u32(c + 4, ptr);
          }
        }
        sum = summFreq(c) + (3 * ns1 + 1 < ns ? 1 : 0);
      } else {
        int st = allocUnits(0);
        if (st == 0) {
          restoreModel(c);
          return;
        }
        int freq = u8(c + 3);
        u8(st, u8(c + 2));
        u32(st + 2, u32(c + 4));
        u32(c + 4, st);
        freq = freq < MAX_FREQ / 4 - 1 ? freq << 1 : MAX_FREQ - 4;
        u8(st + 1, freq);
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

  private void rescale() {
    int stats = stats(minContext);
    int s = foundState;
    if (s != stats) {
      byte[] tmp = new byte[6];
      System.arraycopy(mem, s, tmp, 0, 6);
      do {
        copyState(s, s - 6);
        s -= 6;
      } while (s != stats);
      System.arraycopy(tmp, 0, mem, s, 6);
    }
    int sumFreq = freq(s);
    int escFreq = summFreq(minContext) - sumFreq;
    int adder = orderFall != 0 ? 1 : 0;
    sumFreq = (sumFreq + 4 + adder) >> 1;
    int i = numStats(minContext);
    u8(s + 1, sumFreq);
    do {
      s += 6;
      int freq = freq(s);
      escFreq -= freq;
      freq = (freq + adder) >> 1;
      sumFreq += freq;
      u8(s + 1, freq);
      if (freq > freq(s - 6)) {
        byte[] tmp = new byte[6];
        System.arraycopy(mem, s, tmp, 0, 6);
        int s1 = s;
        do {
          copyState(s1, s1 - 6);
          s1 -= 6;
        } while (s1 != stats && freq > freq(s1 - 6));
        System.arraycopy(tmp, 0, mem, s1, 6);
      }
    } while (--i != 0);
    if (freq(s) == 0) {
      i = 0;
      do {
        i++;
        s -= 6;
      } while (freq(s) == 0);
      escFreq += i;
      int mc = minContext;
      int numStats = numStats(mc);
      int numStatsNew = numStats - i;
      u8(mc, numStatsNew);
      int n0 = (numStats + 2) >> 1;
      if (numStatsNew == 0) {
        int freq = (2 * freq(stats) + escFreq - 1) / escFreq;
        if (freq > MAX_FREQ / 3) {
          freq = MAX_FREQ / 3;
        }
        u8(mc + 1, (flags(mc) & FLAG_PREV_HIGH) + flag3(sym(stats)));
        s = mc + 2;
        copyState(s, stats);
        u8(s + 1, freq);
        foundState = s;
        insertNode(stats, u2i(n0));
        return;
      }
      int n1 = (numStatsNew + 2) >> 1;
      if (n0 != n1) {
        u32(mc + 4, shrinkUnits(stats, n0, n1));
      }
    }
    u16(minContext + 2, sumFreq + escFreq - (escFreq >> 1));
    u8(minContext + 1, flags(minContext) | FLAG_RESCALED);
    foundState = stats(minContext);
  }

  /** The escape frequency of the context: its SEE estimate; returns the SEE slot used. */
  private int makeEscFreq(int numMasked) {
    int mc = minContext;
    int numStats = numStats(mc);
    if (numStats == 0xFF) {
      escFreq = 1;
      return DUMMY_SEE;
    }
    int see = (ns2Indx[numStats + 2] - 3) * 32 + (summFreq(mc) > 11 * (numStats + 1) ? 1 : 0)
        + 2 * (2 * numStats < numStats(suffix(mc)) + numMasked ? 1 : 0) + flags(mc);
    int summ = seeSumm[see] & 0xFFFF;
    int r = summ >> seeShift[see];
    seeSumm[see] = (summ - r) & 0xFFFF;
    escFreq = r + (r == 0 ? 1 : 0);
    return see;
  }

  private void nextContext() {
    int c = successor(foundState);
    if (orderFall == 0 && c >= unitsStart) {
      maxContext = minContext = c;
    } else {
      updateModel();
    }
  }

  private void update1() {
    int s = foundState;
    int freq = freq(s) + 4;
    u16(minContext + 2, summFreq(minContext) + 4);
    u8(s + 1, freq);
    if (freq > freq(s - 6)) {
      swapStates(s, s - 6);
      foundState = s -= 6;
      if (freq > MAX_FREQ) {
        rescale();
      }
    }
    nextContext();
  }

  private void update1First() {
    int s = foundState;
    int mc = minContext;
    int freq = freq(s);
    int summ = summFreq(mc);
    prevSuccess = 2 * freq >= summ ? 1 : 0;
    runLength += prevSuccess;
    u16(mc + 2, summ + 4);
    freq += 4;
    u8(s + 1, freq);
    if (freq > MAX_FREQ) {
      rescale();
    }
    nextContext();
  }

  private void update2() {
    int s = foundState;
    int freq = freq(s) + 4;
    runLength = initRL;
    u16(minContext + 2, summFreq(minContext) + 4);
    u8(s + 1, freq);
    if (freq > MAX_FREQ) {
      rescale();
    }
    updateModel();
  }

  // ---- the range decoder ----

  private void normalize() {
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

  private long threshold(long total) {
    range /= total;
    return code / range;
  }

  private void decodeRange(long start, long size) {
    start *= range;
    low = (low + start) & MASK;
    code = (code - start) & MASK;
    range = (range * size) & MASK;
    normalize();
  }

  /** The next symbol: a byte, -1 at the end marker, -2 for damaged data. */
  private int decodeSymbol() {
    if (numStats(minContext) != 0) {
      int s = stats(minContext);
      long summFreq = Math.min(summFreq(minContext), range);
      long count = threshold(summFreq);
      long hiCnt = count;
      if ((count -= freq(s)) < 0) {
        decodeRange(0, freq(s));
        foundState = s;
        int sym = sym(s);
        update1First();
        return sym;
      }
      prevSuccess = 0;
      int i = numStats(minContext);
      do {
        s += 6;
        if ((count -= freq(s)) < 0) {
          decodeRange(hiCnt - count - freq(s), freq(s));
          foundState = s;
          int sym = sym(s);
          update1();
          return sym;
        }
      } while (--i != 0);
      if (hiCnt >= summFreq) {
        return -2;
      }
      hiCnt -= count;
      decodeRange(hiCnt, summFreq - hiCnt);
      java.util.Arrays.fill(charMask, 0xFF);
      for (int s2 = stats(minContext); s2 <= s; s2 += 6) {
        charMask[sym(s2)] = 0;
      }
    } else {
      int s = minContext + 2;
      int[] row = binSumm[ns2Indx[freq(s) - 1]];
      int index = prevSuccess + ((runLength >> 26) & 0x20) + ns2BSIndx[numStats(suffix(minContext))] + flags(minContext);
      int pr = row[index];
      long size0 = (range >>> 14) * pr;
      pr = pr - ((pr + (1 << (PERIOD_BITS - 2))) >> PERIOD_BITS);
      if (code < size0) {
        row[index] = pr + (1 << 7);
        range = size0;
        normalize();
        int freq = freq(s);
        int c = successor(s);
        int sym = sym(s);
        foundState = s;
        prevSuccess = 1;
        runLength++;
        u8(s + 1, freq + (freq < 196 ? 1 : 0));
        if (orderFall == 0 && c >= unitsStart) {
          maxContext = minContext = c;
        } else {
          updateModel();
        }
        return sym;
      }
      row[index] = pr;
      initEsc = EXP_ESCAPE[pr >> 10];
      low = (low + size0) & MASK;
      code = (code - size0) & MASK;
      range = ((range & ~(long) (BIN_SCALE - 1)) - size0) & MASK;
      normalize();
      java.util.Arrays.fill(charMask, 0xFF);
      charMask[sym(s)] = 0;
      prevSuccess = 0;
    }
    while (true) {
      int mc = minContext;
      int numMasked = numStats(mc);
      do {
        orderFall++;
        if (suffix(mc) == 0) {
          return -1;
        }
        mc = suffix(mc);
      } while (numStats(mc) == numMasked);
      minContext = mc;
      long hiCnt = 0;
      int end = stats(mc) + (numStats(mc) + 1) * 6;
      for (int s = stats(mc); s < end; s += 6) {
        hiCnt += freq(s) & charMask[sym(s)];
      }
      int see = makeEscFreq(numMasked);
      long freqSum = escFreq + hiCnt;
      long freqSum2 = Math.min(freqSum, range);
      long count = threshold(freqSum2);
      if (count < hiCnt) {
        int s = stats(minContext);
        hiCnt = count;
        while (true) {
          count -= freq(s) & charMask[sym(s)];
          s += 6;
          if (count < 0) {
            break;
          }
        }
        s -= 6;
        decodeRange(hiCnt - count - freq(s), freq(s));
        if (seeShift[see] < PERIOD_BITS && --seeCount[see] == 0) {
          seeSumm[see] = (seeSumm[see] << 1) & 0xFFFF;
          seeCount[see] = 3 << seeShift[see]++;
        }
        foundState = s;
        int sym = sym(s);
        update2();
        return sym;
      }
      if (count >= freqSum2) {
        return -2;
      }
      decodeRange(hiCnt, freqSum2 - hiCnt);
      seeSumm[see] = (int) ((seeSumm[see] + freqSum) & 0xFFFF);
      for (int s = stats(minContext); s < end; s += 6) {
        charMask[sym(s)] = 0;
      }
    }
  }
}
