package NorriTix;

/**
 * The window of a decoder's output, of the size given (see SlidingWindowBuffer).
 */
class SlidingWindow extends SlidingWindowBuffer {
  SlidingWindow(int size) {
    setWindowSize(size);
  }
}
