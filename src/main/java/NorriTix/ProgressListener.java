package NorriTix;

/**
 * Progress of a transfer by ranges.
 */
public interface ProgressListener {
  void onRange(int type, int totalPages, boolean[] filterable);
}
