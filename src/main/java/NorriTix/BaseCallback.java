package NorriTix;

/**
 * A callback run with a value (a result set read, or whether a step succeeded).
 */
public interface BaseCallback {
  void invoke(Object value) throws Exception;
}
