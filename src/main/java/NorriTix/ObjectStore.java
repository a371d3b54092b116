package NorriTix;

/**
 * Objects kept by key, such as the iterators a connection keeps between the pages of a query.
 */
public interface ObjectStore {
  void put(String key, Releasable object);

  Releasable get(String key);

  void remove(String key);

  /**
   * Closes every object and empties the store.
   */
  void clear();
}
