package NorriTix;

/**
 * How far the parallel parts of an upload have got: how many have finished, and the first error.
 */
public class UploadState {
  private int completed;
  private Exception error;

  public synchronized int getCompletedCount() {
    return completed;
  }

  public synchronized Exception getError() {
    return error;
  }

  /**
   * Counts a part as finished, with the error it ended in or null.
   */
  public synchronized void complete(Exception ex) {
    completed++;
    if (error == null && ex != null) {
      error = ex;
    }
  }
}
