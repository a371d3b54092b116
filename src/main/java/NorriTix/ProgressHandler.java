package NorriTix;

/**
 * The progress of a transfer: the entry, its path and counts, and the data moved.
 */
interface ProgressHandler {
  void onProgress(String name, String path, int count, long number, long processed, long data, String ptr, String type, String user, int processedParts);
}
