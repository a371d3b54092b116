package NorriTix;

/**
 * Told of a byte engine's messages and progress.
 */
public interface EngineEvents {
  void onMessage(int code, String text);

  void onProgress(long total, int progress);
}
