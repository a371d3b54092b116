package NorriTix;

/**
 * A task that counts as it runs; getCount gives the count.
 */
interface CountingTask {
  void run() throws RuntimeException;

  long getCount();
}
