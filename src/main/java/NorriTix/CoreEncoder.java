package NorriTix;

import java.io.ByteArrayOutputStream;

/**
 * The PPMd variant H encoder of 7-Zip (the model PpmdHModel decodes, of the order given and 16
 * MB), with 7-Zip's range encoder: each byte is coded as the model predicts it, and the coded
 * bytes go to the owner's consume in pieces of bufferSize; flush ends the data.
 */
class CoreEncoder extends PpmdHModel {
  static final int MEMORY = 16 << 20;
  private final OutputAware owner;
  private final int bufferSize;
  private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
  private long low;
  private int cache;
  private long cacheSize = 1;

  CoreEncoder(Object source, int order, OutputAware owner, int bufferSize) {
    super(order, MEMORY);
    this.owner = owner;
    this.bufferSize = bufferSize > 0 ? bufferSize : 4096;
    range = MASK;
  }

  void encodeByte(int symbol) {
    if (numSymbols(minContext) != 1) {
      int s = stats(minContext);
      long total = limitTotal(summFreq(minContext));
      if (sym(s) == symbol) {
        encode(0, freq(s), total);
        foundState = s;
        update1First();
        send(false);
        return;
      }
      prevSuccess = 0;
      long sum = freq(s);
      for (int i = numSymbols(minContext) - 1; i > 0; i--) {
        s += 6;
        if (sym(s) == symbol) {
          encode(sum, freq(s), total);
          foundState = s;
          update1();
          send(false);
          return;
        }
        sum += freq(s);
      }
      encode(sum, total - sum, total);
      java.util.Arrays.fill(charMask, 0xFF);
      for (int s2 = stats(minContext); s2 <= s; s2 += 6) {
        charMask[sym(s2)] = 0;
      }
    } else if (encodeBinSymbol(symbol)) {
      send(false);
      return;
    }
    while (true) {
      int numMasked = numSymbols(minContext);
      if (!escapeToSuffix()) {
        throw new ArchiveException(104, "Error encoding data.");
      }
      int mc = minContext;
      long hiCnt = 0;
      int found = -1;
      long start = 0;
      int end = stats(mc) + numSymbols(mc) * 6;
      for (int s = stats(mc); s < end; s += 6) {
        if (sym(s) == symbol && charMask[symbol] != 0) {
          found = s;
          start = hiCnt;
        }
        hiCnt += freq(s) & charMask[sym(s)];
      }
      int see = makeEscFreq(numMasked);
      long freqSum = escFreq + hiCnt;
      long total = limitTotal(freqSum);
      if (found >= 0) {
        encode(start, freq(found), total);
        if (seeShift[see] < PERIOD_BITS && --seeCount[see] == 0) {
          seeSumm[see] = (seeSumm[see] << 1) & 0xFFFF;
          seeCount[see] = 3 << seeShift[see]++;
        }
        foundState = found;
        update2();
        send(false);
        return;
      }
      encode(hiCnt, total - hiCnt, total);
      seeSumm[see] = (int) ((seeSumm[see] + freqSum) & 0xFFFF);
      for (int s = stats(minContext); s < end; s += 6) {
        charMask[sym(s)] = 0;
      }
    }
  }

  /**
   * A binary context (one symbol, as decodeBinSymbol reads it): true when the symbol is its own.
   */
  private boolean encodeBinSymbol(int symbol) {
    int s = minContext + 2;
    int[] row = binRow(freq(s));
    int index = binIndex(s);
    int pr = row[index];
    long size0 = (range >>> 14) * pr;
    pr = pr - ((pr + (1 << (PERIOD_BITS - 2))) >> PERIOD_BITS);
    if (sym(s) == symbol) {
      row[index] = pr + (1 << 7);
      range = size0;
      normalizeRange();
      binSymbolFound(s);
      return true;
    }
    row[index] = pr;
    low += size0;
    range = (range - size0) & MASK;
    normalizeRange();
    binSymbolEscaped(s, pr);
    return false;
  }

  void flush() {
    for (int i = 0; i < 5; i++) {
      shiftLow();
    }
    send(true);
  }

  private void encode(long start, long size, long total) {
    range /= total;
    low += start * range;
    range = (range * size) & MASK;
    normalizeRange();
  }

  private void normalizeRange() {
    while (range < TOP) {
      range = (range << 8) & MASK;
      shiftLow();
    }
  }

  private void shiftLow() {
    if (low < 0xFF000000L || low > MASK) {
      int carry = (int) (low >>> 32);
      int temp = cache;
      do {
        pending.write(temp + carry);
        temp = 0xFF;
      } while (--cacheSize != 0);
      cache = (int) (low >>> 24) & 0xFF;
    }
    cacheSize++;
    low = (low & 0x00FFFFFFL) << 8;
  }

  private void send(boolean all) {
    if (pending.size() >= bufferSize || all && pending.size() > 0) {
      byte[] b = pending.toByteArray();
      pending.reset();
      owner.consume(b, 0, b.length);
    }
  }
}
