/*
 * Pair fixed to an Object key and value, passed straight to Pair.
 */
package NorriTix;

public class ObjectPair extends Pair {
  public ObjectPair(Object key, Object value) {
    super(key, value);
  }
}
