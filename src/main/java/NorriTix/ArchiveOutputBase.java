package NorriTix;

import java.io.IOException;
import java.util.Hashtable;

/**
 * An archive output's state: its path, the hash of what was written before (previousHash), the
 * file held, the options and metadata its writer takes, a length to cut the file back to before
 * the next block (pendingLength), and the listener of its progress.
 */
abstract class ArchiveOutputBase {
  protected String path;
  protected String previousHash;
  protected SharedFile handle;
  protected Hashtable<String, String> options = new Hashtable<>();
  protected Hashtable<String, String> metadata = new Hashtable<>();
  protected long pendingLength;
  protected final ProgressListener listener;

  protected ArchiveOutputBase(ProgressListener listener) {
    this.listener = listener;
  }

  /**
   * Run once the file is open.
   */
  protected void initialize() {
  }

  public void close() throws IOException {
    if (handle != null) {
      handle.release();
    }
  }
}
