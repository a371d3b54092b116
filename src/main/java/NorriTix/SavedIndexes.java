package NorriTix;

import java.util.Hashtable;

/**
 * The keys the parser gave out last, by repeat path, kept in the state store so that the next
 * page goes on counting.
 */
public class SavedIndexes implements Releasable {
  public Hashtable<String, Integer> indexes;

  @Override
  public void close() {
  }
}
