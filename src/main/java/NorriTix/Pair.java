package NorriTix;

/**
 * A key and its value.
 */
public class Pair {
  public final Object key;
  public final Object value;

  public Pair(Object key, Object value) {
    this.key = key;
    this.value = value;
  }
}
