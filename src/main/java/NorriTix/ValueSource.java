package NorriTix;

/**
 * Gives a value as text.
 */
public interface ValueSource {
  String getValue();
}
