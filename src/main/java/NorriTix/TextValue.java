package NorriTix;

import java.sql.Types;

/**
 * A text value (VARCHAR); void when it holds no text.
 */
class TextValue implements SqlValue {
  private final String text;

  public TextValue(String text) {
    this.text = text;
  }

  @Override
  public Object getSubject() {
    return text;
  }

  /**
   * A text value keeps no level.
   */
  @Override
  public void setLevel(Object value) {
  }

  /**
   * A text value keeps no owner.
   */
  @Override
  public void setOwner(Object value) {
  }

  @Override
  public boolean isVoid() {
    return text == null;
  }

  /**
   * Orders the texts by their characters, against the other value's text form.
   */
  @Override
  public int rank(SqlValue other) {
    return text.compareTo(ValueConverter.asString(other.getSubject(), ""));
  }

  @Override
  public int getTypeCode() {
    return Types.VARCHAR;
  }

  @Override
  public int getNullType() {
    return Types.VARCHAR;
  }
}
