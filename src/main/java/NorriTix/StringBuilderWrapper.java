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

  /**
   * Whether the value is the text, as written.
   */
  public boolean isEqualTo(String text) {
    return value.toString().equals(text);
  }

  public void clear() {
    value.setLength(0);
  }

  public void set(String text) {
    setValue(text);
  }

  public String get() {
    return getValue();
  }

  public int length() {
    return value.length();
  }

  public void append(String text) {
    value.append(text);
  }

  public void append(int number) {
    value.append(number);
  }

  public int indexOf(String text) {
    return value.indexOf(text);
  }

  /**
   * Drops the first count characters.
   */
  public void removeLeading(int count) {
    value.delete(0, count);
  }

  public void trim() {
    setValue(value.toString().trim());
  }

  /**
   * Whether the value is the text, case included; null counts as empty.
   */
  public boolean valueEquals(String text) {
    return value.toString().equals(text == null ? "" : text);
  }

  /**
   * Replaces every occurrence of target by replacement.
   */
  public void replace(String target, String replacement) {
    setValue(value.toString().replace(target, replacement == null ? "" : replacement));
  }
}
