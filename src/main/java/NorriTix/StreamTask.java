package NorriTix;

/**
 * A task of an AsyncStream: a write, or a step at a position of the stream.
 */
abstract class StreamTask {
  protected final AsyncStream stream;

  protected StreamTask(AsyncStream stream) {
    this.stream = stream;
  }

  public abstract void run() throws RuntimeException;

  /** The position of the stream the task works at; -1 where it has none (a write goes at the end). */
  public abstract long getPosition();
}
