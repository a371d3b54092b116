/*
 * Tracks the LZMA coder state from 0 to 11. Values below 7 follow a literal, and 7 and above
 * follow a match or repeat.
 */
package NorriTix;

final class LzmaState {
  private int state;

  void reset() {
    state = 0;
  }

  int getValue() {
    return state;
  }

  void copyFrom(LzmaState other) {
    state = other.state;
  }

  void updateAfterLiteral() {
    // For example, 5 becomes 2 and 10 becomes 4.
    if (state <= 3)
      state = 0;
    else if (state <= 9)
      state -= 3;
    else
      state -= 6;
  }

  void updateAfterMatch() {
    state = state < 7 ? 7 : 10;
  }

  void updateAfterRep() {
    state = state < 7 ? 8 : 11;
  }

  void updateAfterShortRep() {
    state = state < 7 ? 9 : 11;
  }

  boolean isLiteral() {
    return state < 7;
  }
}
