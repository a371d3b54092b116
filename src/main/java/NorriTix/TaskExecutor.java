package NorriTix;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the parts of an upload on at most maxThreads threads, reporting each end to the state.
 */
public class TaskExecutor {
  private final UploadState state;
  private final ThreadPoolExecutor pool;

  public TaskExecutor(UploadState state, int maxThreads) {
    this.state = state;
    int n = Math.max(1, maxThreads);
    this.pool = new ThreadPoolExecutor(n, n, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
      Thread t = new Thread(r, "upload");
      t.setDaemon(true);
      return t;
    });
    // idle threads end, so nothing is left once the upload is done
    pool.allowCoreThreadTimeOut(true);
  }

  public void submit(ChunkUploadTask task) {
    pool.submit(() -> {
      Exception error = null;
      try {
        task.run();
      } catch (Exception ex) {
        error = ex;
      }
      state.complete(error);
    });
  }
}
