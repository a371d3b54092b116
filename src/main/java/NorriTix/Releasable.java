package NorriTix;

/**
 * An object a store holds that has something to let go of when the store is cleared.
 */
public interface Releasable {
  void close() throws Exception;
}
