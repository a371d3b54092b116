package NorriTix;

import java.io.ByteArrayOutputStream;

/**
 * Builds a byte string from text (in the builder's charset), numbers and bytes.
 */
public class ByteBuilder {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private String charset = "utf-8";

  public void setCharset(String value) {
    charset = value;
  }

  public ByteBuilder appendText(String text) {
    return appendBytes(ByteUtils.getBytes(text == null ? "" : text, charset));
  }

  /**
   * The number's decimal digits.
   */
  public ByteBuilder appendNumber(long value) {
    return appendText(Long.toString(value));
  }

  public ByteBuilder appendBytes(byte[] data) {
    out.write(data, 0, data.length);
    return this;
  }

  /**
   * Replaces the content with the bytes.
   */
  public ByteBuilder setBytes(byte[] data) {
    out.reset();
    return appendBytes(data);
  }

  /**
   * Replaces the content with the text.
   */
  public ByteBuilder setText(String text) {
    out.reset();
    return appendText(text);
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }

  @Override
  public String toString() {
    return ByteUtils.newString(out.toByteArray(), charset);
  }
}
