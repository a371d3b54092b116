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
class PpmdHModel {
  private static final int MAX_FREQ = 124;
  private static final int UNIT_SIZE = 12;
  private static final int INDEXES = 38;
  private static final int PERIOD_BITS = 7;
  private static final int BIN_SCALE = 1 << 14;
  private static final long MASK = 0xFFFFFFFFL;
  private static final long TOP = 1 << 24;
  private static final int DUMMY_SEE = 25 * 16;
  private static final int[] EXP_ESCAPE = { 25, 14, 9, 7, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2 };
  private static final int[] INIT_BIN_ESC = { 0x3CDD, 0x1F3F, 0x59BF, 0x48F3, 0x64A1, 0x5ABC, 0x6632, 0x6051 };

  private final int maxOrder;
  private final int size;
  private final int alignOffset;
  private final byte[] mem;
  private int minContext;
  private int maxContext;
  private int foundState;
  private int orderFall;
  private int initEsc;
  private int prevSuccess;
  private int hiBitsFlag;
  private int runLength;
  private int initRL;
  private int glueCount;
  private int loUnit;
  private int hiUnit;
  private int text;
  private int unitsStart;
  private long range;
  private long code;
  private boolean extra;
  private long escFreq;
  private InputStream input;
  private final int[] indx2Units = new int[INDEXES];
  private final int[] units2Indx = new int[128];
  private final int[] freeList = new int[INDEXES];
  private final int[] ns2BSIndx = new int[256];
  private final int[] ns2Indx = new int[256];
  private final int[] seeSumm = new int[DUMMY_SEE + 1];
  private final int[] seeShift = new int[DUMMY_SEE + 1];
  private final int[] seeCount = new int[DUMMY_SEE + 1];
  private final int[][] binSumm = new int[128][64];
  private final int[] charMask = new int[256];
  private final int[] ps = new int[64];
  private final byte[] swap = new byte[6];

  PpmdHModel(int maxOrder, int size) {
    this.maxOrder = maxOrder;
    this.size = size;
    this.alignOffset = (4 - size) & 3;
    this.mem = new byte[alignOffset + size + UNIT_SIZE];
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
    for (; i < 3; i++) {
      ns2Indx[i] = i;
    }
    for (int m = i, k = 1; i < 256; i++) {
      ns2Indx[i] = m;
      if (--k == 0) {
        k = ++m - 2;
      }
    }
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

  // ---- memory ----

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
    return u16(c);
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

  // ---- the unit allocator: a free unit holds the next one of its list at its start ----

  private void insertNode(int node, int indx) {
    u32(node, freeList[indx]);
    freeList[indx] = node;
  }

  private int removeNode(int indx) {
    int node = freeList[indx];
    freeList[indx] = u32(node);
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

  /** Glues neighbouring free blocks: a free unit is stamped 0, with its units and the next. */
  private void glueFreeBlocks() {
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

  // ---- the model ----

  private void restartModel() {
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
    u16(mc, 256);
    u16(mc + 2, 257);
    u32(mc + 4, s);
    u32(mc + 8, 0);
    for (int i = 0; i < 256; i++, s += 6) {
      u8(s, i);
      u8(s + 1, 1);
      u32(s + 2, 0);
    }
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
    seeSumm[DUMMY_SEE] = 0;
    seeShift[DUMMY_SEE] = PERIOD_BITS;
    seeCount[DUMMY_SEE] = 64;
  }

  private int createSuccessors() {
    int c = minContext;
    int upBranch = successor(foundState);
    int numPs = 0;
    if (orderFall != 0) {
      ps[numPs++] = foundState;
    }
    while (suffix(c) != 0) {
      int s;
      c = suffix(c);
      if (numStats(c) != 1) {
        int sym = sym(foundState);
        for (s = stats(c); sym(s) != sym; s += 6) {
        }
      } else {
        s = c + 2;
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
    int newFreq;
    if (numStats(c) == 1) {
      newFreq = u8(c + 3);
    } else {
      int s;
      for (s = stats(c); sym(s) != newSym; s += 6) {
      }
      int cf = freq(s) - 1;
      int s0 = summFreq(c) - numStats(c) - cf;
      newFreq = 1 + (2 * cf <= s0 ? (5 * cf > s0 ? 1 : 0) : (2 * cf + s0 - 1) / (2 * s0) + 1);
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
      u16(c1, 1);
      u8(c1 + 2, newSym);
      u8(c1 + 3, newFreq);
      u32(c1 + 4, upBranch);
      u32(c1 + 8, c);
      u32(ps[--numPs] + 2, c1);
      c = c1;
    } while (numPs != 0);
    return c;
  }

  private void updateModel() {
    if (freq(foundState) < MAX_FREQ / 4 && suffix(minContext) != 0) {
      int c = suffix(minContext);
      if (numStats(c) == 1) {
        int s = c + 2;
        if (freq(s) < 32) {
          u8(s + 1, freq(s) + 1);
        }
      } else {
        int s = stats(c);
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
    }
    if (orderFall == 0) {
      maxContext = minContext = createSuccessors();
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
        int cs = createSuccessors();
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
    int ns = numStats(mc);
    long s0 = (summFreq(mc) - ns - (freq(foundState) - 1)) & MASK;
    do {
      int ns1 = numStats(c);
      long sum;
      if (ns1 != 1) {
        if ((ns1 & 1) == 0) {
          int oldNU = ns1 >> 1;
          int i = u2i(oldNU);
          if (i != u2i(oldNU + 1)) {
            int ptr = allocUnits(i + 1);
            if (ptr == 0) {
              restartModel();
              return;
            }
            int oldPtr = stats(c);
            copyUnits(ptr, oldPtr, oldNU);
            insertNode(oldPtr, i);
            u32(c + 4, ptr);
          }
        }
        sum = summFreq(c);
        sum += (2 * ns1 < ns ? 1 : 0) + 2 * (4 * ns1 <= ns && sum <= 8 * ns1 ? 1 : 0);
      } else {
        int st = allocUnits(0);
        if (st == 0) {
          restartModel();
          return;
        }
        int freq = u8(c + 3);
        u8(st, u8(c + 2));
        u32(st + 2, u32(c + 4));
        u32(c + 4, st);
        freq = freq < MAX_FREQ / 4 - 1 ? freq << 1 : MAX_FREQ - 4;
        u8(st + 1, freq);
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
    int i = numStats(minContext) - 1;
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
      u16(mc, numStatsNew);
      int n0 = (numStats + 1) >> 1;
      if (numStatsNew == 1) {
        int freq = freq(stats);
        do {
          escFreq >>= 1;
          freq = (freq + 1) >> 1;
        } while (escFreq > 1);
        s = mc + 2;
        copyState(s, stats);
        u8(s + 1, freq);
        foundState = s;
        insertNode(stats, u2i(n0));
        return;
      }
      int n1 = (numStatsNew + 1) >> 1;
      if (n0 != n1) {
        int i0 = u2i(n0);
        int i1 = u2i(n1);
        if (i0 != i1) {
          if (freeList[i1] != 0) {
            int ptr = removeNode(i1);
            u32(mc + 4, ptr);
            copyUnits(ptr, stats, n1);
            insertNode(stats, i0);
          } else {
            splitBlock(stats, i0, i1);
          }
        }
      }
    }
    u16(minContext + 2, sumFreq + escFreq - (escFreq >> 1));
    foundState = stats(minContext);
  }

  /** The escape frequency of the context: its SEE estimate; returns the SEE slot used. */
  private int makeEscFreq(int numMasked) {
    int mc = minContext;
    int numStats = numStats(mc);
    if (numStats == 256) {
      escFreq = 1;
      return DUMMY_SEE;
    }
    int nonMasked = numStats - numMasked;
    int see = ns2Indx[nonMasked - 1] * 16
        + (Integer.compareUnsigned(nonMasked, numStats(suffix(mc)) - numStats) < 0 ? 1 : 0)
        + 2 * (summFreq(mc) < 11 * numStats ? 1 : 0) + 4 * (numMasked > nonMasked ? 1 : 0) + hiBitsFlag;
    int summ = seeSumm[see] & 0xFFFF;
    int r = summ >> seeShift[see];
    seeSumm[see] = (summ - r) & 0xFFFF;
    escFreq = r + (r == 0 ? 1 : 0);
    return see;
  }

  private void nextContext() {
    int c = successor(foundState);
    if (orderFall == 0 && c > text) {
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
    prevSuccess = 2 * freq > summ ? 1 : 0;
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

  private void normalize() throws IOException {
    while (range < TOP) {
      code = ((code << 8) | nextByte()) & MASK;
      range = (range << 8) & MASK;
    }
  }

  private long threshold(long total) {
    range /= total;
    return code / range;
  }

  private void decodeRange(long start, long size) throws IOException {
    code = (code - start * range) & MASK;
    range = (range * size) & MASK;
    normalize();
  }

  /** The next symbol: a byte, -1 at the end marker, -2 for damaged data. */
  private int decodeSymbol() throws IOException {
    if (numStats(minContext) != 1) {
      int s = stats(minContext);
      long summFreq = summFreq(minContext);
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
      int i = numStats(minContext) - 1;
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
      hiBitsFlag = flag3(sym(foundState));
      java.util.Arrays.fill(charMask, 0xFF);
      for (int s2 = stats(minContext); s2 <= s; s2 += 6) {
        charMask[sym(s2)] = 0;
      }
    } else {
      int s = minContext + 2;
      int[] row = binSumm[freq(s) - 1];
      hiBitsFlag = flag3(sym(foundState));
      int index = prevSuccess + ((runLength >> 26) & 0x20) + ns2BSIndx[numStats(suffix(minContext)) - 1]
          + flag4(sym(s)) + hiBitsFlag;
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
        u8(s + 1, freq + (freq < 128 ? 1 : 0));
        if (orderFall == 0 && c > text) {
          maxContext = minContext = c;
        } else {
          updateModel();
        }
        return sym;
      }
      row[index] = pr;
      initEsc = EXP_ESCAPE[pr >> 10];
      code = (code - size0) & MASK;
      range = (range - size0) & MASK;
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
      int end = stats(mc) + numStats(mc) * 6;
      for (int s = stats(mc); s < end; s += 6) {
        hiCnt += freq(s) & charMask[sym(s)];
      }
      int see = makeEscFreq(numMasked);
      long freqSum = escFreq + hiCnt;
      long count = threshold(freqSum);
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
      if (count >= freqSum) {
        return -2;
      }
      decodeRange(hiCnt, freqSum - hiCnt);
      seeSumm[see] = (int) ((seeSumm[see] + freqSum) & 0xFFFF);
      for (int s = stats(minContext); s < end; s += 6) {
        charMask[sym(s)] = 0;
      }
    }
  }
}
