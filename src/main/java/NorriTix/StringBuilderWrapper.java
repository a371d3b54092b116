package NorriTix;

/**
 * A mutable text value.
 */
public class StringBuilderWrapper {
  private final StringBuilder value = new StringBuilder();

  public String getValue() {
    return value.toString();
  }

  public void setValue(String text) {
    value.setLength(0);
    if (text != null) {
      value.append(text);
    }
  }

  public void clear() {
    value.setLength(0);
  }
}
