package NorriTix;

import java.io.IOException;

/**
 * What the PPMd models share (PpmdModel, variant I, and PpmdHModel, variant H): one block of
 * memory handed out in 12-byte units (a context: symbol count, frequency sum or its one symbol,
 * statistics, suffix; a symbol: byte, frequency, successor), the unit allocator, rescaling, the
 * SEE contexts and the decoding of a symbol over the range decoder. The variants say how a context
 * keeps its symbol count, how free units are linked and how the model grows.
 */
abstract class PpmdModelBase {
  protected static final int MAX_FREQ = 124;
  protected static final int UNIT_SIZE = 12;
  protected static final int INDEXES = 38;
  protected static final int PERIOD_BITS = 7;
  protected static final int BIN_SCALE = 1 << 14;
  protected static final long MASK = 0xFFFFFFFFL;
  protected static final long TOP = 1 << 24;
  protected static final int[] EXP_ESCAPE = { 25, 14, 9, 7, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2 };
  protected static final int[] INIT_BIN_ESC = { 0x3CDD, 0x1F3F, 0x59BF, 0x48F3, 0x64A1, 0x5ABC, 0x6632, 0x6051 };

  protected final int maxOrder;
  protected final int dummySee;
  protected final int binFreqLimit;
  protected byte[] mem;
  protected int size;
  protected int alignOffset;
  protected int minContext;
  protected int maxContext;
  protected int foundState;
  protected int orderFall;
  protected int initEsc;
  protected int prevSuccess;
  protected int runLength;
  protected int initRL;
  protected int glueCount;
  protected int loUnit;
  protected int hiUnit;
  protected int text;
  protected int unitsStart;
  protected long range;
  protected long code;
  protected long escFreq;
  protected boolean extra;
  protected final int[] indx2Units = new int[INDEXES];
  protected final int[] units2Indx = new int[128];
  protected final int[] freeList = new int[INDEXES];
  protected final int[] ns2BSIndx = new int[256];
  protected final int[] seeSumm;
  protected final int[] seeShift;
  protected final int[] seeCount;
  protected final int[] charMask = new int[256];
  protected final int[] ps = new int[64];
  private final byte[] swap = new byte[6];

  /**
   * A model of the given order whose SEE contexts end with the dummy one at dummySee; a binary
   * context's symbol found again gains 1 while its frequency is under binFreqLimit.
   */
  protected PpmdModelBase(int maxOrder, int dummySee, int binFreqLimit) {
    this.maxOrder = maxOrder;
    this.dummySee = dummySee;
    this.binFreqLimit = binFreqLimit;
    seeSumm = new int[dummySee + 1];
    seeShift = new int[dummySee + 1];
    seeCount = new int[dummySee + 1];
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
  }

  /**
   * The SEE group of each symbol count below size: the counts below first each alone, then groups
   * one count larger each time.
   */
  protected static int[] seeGroups(int size, int first) {
    int[] ns2Indx = new int[size];
    int i = 0;
    for (; i < first; i++) {
      ns2Indx[i] = i;
    }
    for (int m = i, k = 1; i < size; i++) {
      ns2Indx[i] = m;
      if (--k == 0) {
        k = ++m - (first - 1);
      }
    }
    return ns2Indx;
  }

  /**
   * Takes a block of size bytes (aligned so that the units end on a word).
   */
  protected void reserve(int size) {
    this.size = size;
    alignOffset = (4 - size) & 3;
    mem = new byte[alignOffset + size + UNIT_SIZE];
  }

  // ---- memory: bytes, little-endian words, contexts, symbols ----

  protected int u8(int a) {
    return mem[a] & 0xFF;
  }

  protected void u8(int a, int v) {
    mem[a] = (byte) v;
  }

  protected int u16(int a) {
    return (mem[a] & 0xFF) | (mem[a + 1] & 0xFF) << 8;
  }

  protected void u16(int a, int v) {
    mem[a] = (byte) v;
    mem[a + 1] = (byte) (v >> 8);
  }

  protected int u32(int a) {
    return u16(a) | u16(a + 2) << 16;
  }

  protected void u32(int a, int v) {
    u16(a, v);
    u16(a + 2, v >>> 16);
  }

  /** The number of symbols of context c. */
  protected abstract int numSymbols(int c);

  protected abstract void setNumSymbols(int c, int n);

  protected int summFreq(int c) {
    return u16(c + 2);
  }

  protected int stats(int c) {
    return u32(c + 4);
  }

  protected int suffix(int c) {
    return u32(c + 8);
  }

  protected int sym(int s) {
    return u8(s);
  }

  protected int freq(int s) {
    return u8(s + 1);
  }

  protected int successor(int s) {
    return u32(s + 2);
  }

  /** Whether a successor is a context (else it points into the text). */
  protected abstract boolean isContext(int successor);

  protected static int flag3(int sym) {
    return ((sym + 0xC0) >> 5) & 8;
  }

  protected static int flag4(int sym) {
    return ((sym + 0xC0) >> 4) & 16;
  }

  protected int u2i(int nu) {
    return units2Indx[nu - 1];
  }

  protected void copyUnits(int dest, int src, int nu) {
    System.arraycopy(mem, src, mem, dest, nu * UNIT_SIZE);
  }

  protected void copyState(int dest, int src) {
    System.arraycopy(mem, src, mem, dest, 6);
  }

  protected void swapStates(int a, int b) {
    System.arraycopy(mem, a, swap, 0, 6);
    System.arraycopy(mem, b, mem, a, 6);
    System.arraycopy(swap, 0, mem, b, 6);
  }

  // ---- the unit allocator ----

  protected abstract void insertNode(int node, int indx);

  protected abstract int removeNode(int indx);

  /** Glues neighbouring free blocks into larger ones. */
  protected abstract void glueFreeBlocks();

  /** Puts a free block of nu units into the free lists. */
  protected void freeBlock(int node, int nu) {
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

  protected void splitBlock(int ptr, int oldIndx, int newIndx) {
    freeBlock(ptr + indx2Units[newIndx] * UNIT_SIZE, indx2Units[oldIndx] - indx2Units[newIndx]);
  }

  protected int allocUnitsRare(int indx) {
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

  protected int allocUnits(int indx) {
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

  /** A unit for a new context, 0 when the memory is full. */
  protected int allocContext() {
    if (hiUnit != loUnit) {
      return hiUnit -= UNIT_SIZE;
    }
    if (freeList[0] != 0) {
      return removeNode(0);
    }
    return allocUnitsRare(0);
  }

  protected int shrinkUnits(int oldPtr, int oldNU, int newNU) {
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

  // ---- the model ----

  /**
   * Starts the model afresh: the root context holds all 256 symbols once.
   */
  protected void restartModel() {
    java.util.Arrays.fill(freeList, 0);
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
    setNumSymbols(mc, 256);
    u16(mc + 2, 257);
    u32(mc + 4, s);
    u32(mc + 8, 0);
    for (int i = 0; i < 256; i++, s += 6) {
      u8(s, i);
      u8(s + 1, 1);
      u32(s + 2, 0);
    }
    resetStatistics();
    seeSumm[dummySee] = 0;
    seeShift[dummySee] = PERIOD_BITS;
    seeCount[dummySee] = 64;
  }

  /** Sets the binary contexts' and the SEE contexts' first estimates. */
  protected abstract void resetStatistics();

  protected abstract void updateModel();

  /**
   * Raises the found symbol's frequency in the suffix context of minContext; its state there, 0
   * when the found symbol is frequent or there is no suffix.
   */
  protected int raiseInSuffix() {
    if (freq(foundState) >= MAX_FREQ / 4 || suffix(minContext) == 0) {
      return 0;
    }
    int c = suffix(minContext);
    int s;
    if (numSymbols(c) == 1) {
      s = c + 2;
      if (freq(s) < 32) {
        u8(s + 1, freq(s) + 1);
      }
    } else {
      s = stats(c);
      int sym = sym(foundState);
      if (sym(s) != sym) {
        do {
          s += 6;
        } while (sym(s) != sym);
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
    return s;
  }

  /**
   * Creates the contexts that foundState leads to, from context c up (its state in the first
   * suffix already found as s1 unless 0; foundState itself left out when skip); the context that
   * follows foundState, 0 when the memory is full.
   */
  protected int createSuccessors(boolean skip, int s1, int c) {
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
      } else {
        s = suffixState(c);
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
    int header = newContextHeader(newSym);
    int newFreq;
    if (numSymbols(c) == 1) {
      newFreq = u8(c + 3);
    } else {
      int s;
      for (s = stats(c); sym(s) != newSym; s += 6) {
      }
      newFreq = inheritedFreq(c, s);
    }
    do {
      int c1 = allocContext();
      if (c1 == 0) {
        return 0;
      }
      u16(c1, header);
      u8(c1 + 2, newSym);
      u8(c1 + 3, newFreq);
      u32(c1 + 4, upBranch);
      u32(c1 + 8, c);
      u32(ps[--numPs] + 2, c1);
      c = c1;
    } while (numPs != 0);
    return c;
  }

  /** The state of the found symbol in c, a suffix passed while creating successors. */
  protected abstract int suffixState(int c);

  /** The first word of a new context of one symbol, newSym. */
  protected abstract int newContextHeader(int newSym);

  /** The frequency a new context gives its symbol, whose state in c (of several symbols) is s. */
  protected abstract int inheritedFreq(int c, int s);

  /** Gives context c with n symbols room for one more; false when the memory is full. */
  protected boolean growStats(int c, int n) {
    if ((n & 1) == 0) {
      int oldNU = n >> 1;
      int i = u2i(oldNU);
      if (i != u2i(oldNU + 1)) {
        int ptr = allocUnits(i + 1);
        if (ptr == 0) {
          return false;
        }
        int oldPtr = stats(c);
        copyUnits(ptr, oldPtr, oldNU);
        insertNode(oldPtr, i);
        u32(c + 4, ptr);
      }
    }
    return true;
  }

  /**
   * Moves the one symbol that context c holds in itself to statistics of their own; its new
   * frequency, -1 when the memory is full.
   */
  protected int unfoldStats(int c) {
    int st = allocUnits(0);
    if (st == 0) {
      return -1;
    }
    int freq = u8(c + 3);
    u8(st, u8(c + 2));
    u32(st + 2, u32(c + 4));
    u32(c + 4, st);
    freq = freq < MAX_FREQ / 4 - 1 ? freq << 1 : MAX_FREQ - 4;
    u8(st + 1, freq);
    return freq;
  }

  protected void rescale() {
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
    int i = numSymbols(minContext) - 1;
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
      int numStats = numSymbols(mc);
      int numStatsNew = numStats - i;
      setNumSymbols(mc, numStatsNew);
      int n0 = (numStats + 1) >> 1;
      if (numStatsNew == 1) {
        int freq = singleFreq(mc, stats, escFreq);
        s = mc + 2;
        copyState(s, stats);
        u8(s + 1, freq);
        foundState = s;
        insertNode(stats, u2i(n0));
        return;
      }
      int n1 = (numStatsNew + 1) >> 1;
      if (n0 != n1) {
        u32(mc + 4, shrinkUnits(stats, n0, n1));
      }
    }
    u16(minContext + 2, sumFreq + escFreq - (escFreq >> 1));
    rescaled(minContext);
    foundState = stats(minContext);
  }

  /**
   * The frequency of the one symbol left in context c after rescaling, its first state at stats.
   */
  protected abstract int singleFreq(int c, int stats, int escFreq);

  /** Marks context c as rescaled, where the variant keeps that. */
  protected void rescaled(int c) {
  }

  /** The escape frequency of the context: its SEE estimate; returns the SEE slot used. */
  protected int makeEscFreq(int numMasked) {
    int mc = minContext;
    if (numSymbols(mc) == 256) {
      escFreq = 1;
      return dummySee;
    }
    int see = seeContext(mc, numMasked);
    int summ = seeSumm[see] & 0xFFFF;
    int r = summ >> seeShift[see];
    seeSumm[see] = (summ - r) & 0xFFFF;
    escFreq = r + (r == 0 ? 1 : 0);
    return see;
  }

  /** The SEE slot of context c when numMasked of its symbols are masked. */
  protected abstract int seeContext(int c, int numMasked);

  protected void nextContext() {
    int c = successor(foundState);
    if (orderFall == 0 && isContext(c)) {
      maxContext = minContext = c;
    } else {
      updateModel();
    }
  }

  protected void update1() {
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

  /** Whether the first symbol of a context, found with freq of summ, counts as a success. */
  protected abstract boolean isSuccess(int freq, int summ);

  protected void update1First() {
    int s = foundState;
    int mc = minContext;
    int freq = freq(s);
    int summ = summFreq(mc);
    prevSuccess = isSuccess(freq, summ) ? 1 : 0;
    runLength += prevSuccess;
    u16(mc + 2, summ + 4);
    freq += 4;
    u8(s + 1, freq);
    if (freq > MAX_FREQ) {
      rescale();
    }
    nextContext();
  }

  protected void update2() {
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

  protected long threshold(long total) {
    range /= total;
    return code / range;
  }

  protected abstract void decodeRange(long start, long size) throws IOException;

  /** The total the decoder may divide by: total, or less where the variant limits it. */
  protected long limitTotal(long total) {
    return total;
  }

  protected abstract void normalize() throws IOException;

  /** Takes the escape of a binary context, whose symbol had the range's first size0. */
  protected abstract void decodeBinEscape(long size0) throws IOException;

  /** The row of binary SEE contexts for a symbol of frequency freq. */
  protected abstract int[] binRow(int freq);

  /** The part of the binary SEE index that the context c and its symbol s give. */
  protected abstract int binFlags(int c, int s);

  /**
   * Decodes the symbol of a binary context (one symbol); the byte, or -1 when it escaped with
   * charMask set.
   */
  protected int decodeBinSymbol() throws IOException {
    int s = minContext + 2;
    int[] row = binRow(freq(s));
    int index = binIndex(s);
    int pr = row[index];
    long size0 = (range >>> 14) * pr;
    pr = pr - ((pr + (1 << (PERIOD_BITS - 2))) >> PERIOD_BITS);
    if (code < size0) {
      row[index] = pr + (1 << 7);
      range = size0;
      normalize();
      int sym = sym(s);
      binSymbolFound(s);
      return sym;
    }
    row[index] = pr;
    decodeBinEscape(size0);
    binSymbolEscaped(s, pr);
    return -1;
  }

  /** The index in its row of the binary SEE context of the binary context's symbol s. */
  protected int binIndex(int s) {
    return prevSuccess + ((runLength >> 26) & 0x20) + ns2BSIndx[numSymbols(suffix(minContext)) - 1] + binFlags(minContext, s);
  }

  /** The binary context's symbol s came: its frequency grows and the model moves on. */
  protected void binSymbolFound(int s) {
    int freq = freq(s);
    int c = successor(s);
    foundState = s;
    prevSuccess = 1;
    runLength++;
    u8(s + 1, freq + (freq < binFreqLimit ? 1 : 0));
    if (orderFall == 0 && isContext(c)) {
      maxContext = minContext = c;
    } else {
      updateModel();
    }
  }

  /** The binary context escaped (its new probability pr): its symbol s is masked. */
  protected void binSymbolEscaped(int s, int pr) {
    initEsc = EXP_ESCAPE[pr >> 10];
    java.util.Arrays.fill(charMask, 0xFF);
    charMask[sym(s)] = 0;
    prevSuccess = 0;
  }

  /**
   * After an escape: minContext becomes the nearest suffix with more symbols than it; false when
   * there is none (the end).
   */
  protected boolean escapeToSuffix() {
    int mc = minContext;
    int numMasked = numSymbols(mc);
    do {
      orderFall++;
      if (suffix(mc) == 0) {
        return false;
      }
      mc = suffix(mc);
    } while (numSymbols(mc) == numMasked);
    minContext = mc;
    return true;
  }

  /** The next symbol: a byte, -1 at the end marker, -2 for damaged data. */
  protected int decodeSymbol() throws IOException {
    if (numSymbols(minContext) != 1) {
      int s = stats(minContext);
      long summFreq = limitTotal(summFreq(minContext));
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
      int i = numSymbols(minContext) - 1;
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
      int sym = decodeBinSymbol();
      if (sym >= 0) {
        return sym;
      }
    }
    while (true) {
      int numMasked = numSymbols(minContext);
      if (!escapeToSuffix()) {
        return -1;
      }
      int mc = minContext;
      long hiCnt = 0;
      int end = stats(mc) + numSymbols(mc) * 6;
      for (int s = stats(mc); s < end; s += 6) {
        hiCnt += freq(s) & charMask[sym(s)];
      }
      int see = makeEscFreq(numMasked);
      long freqSum = escFreq + hiCnt;
      long freqSum2 = limitTotal(freqSum);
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
