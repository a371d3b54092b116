package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An EncodingEngine with the values a ByteEngineWrapper shows: a text, the bytes, raw and
 * alternate bytes, a name, a label and flags. encodeBytes and decodeBytes code bytes in the
 * engine's format and report the count as progress to its events; the input stream's bytes are
 * added to the data to encode, and finish writes the encoded data to the output stream.
 */
class ByteEngine extends EncodingEngine {
  private final EngineEvents events;
  private boolean active;
  private String text = "";
  private byte[] bytes = new byte[0];
  private byte[] rawBytes = new byte[0];
  private byte[] altBytes = new byte[0];
  private String name = "";
  private String label = "";
  private boolean flag;
  private boolean enabled;
  private OutputStream output;

  ByteEngine(EngineEvents events, Object owner) {
    super(events, owner);
    this.events = events;
  }

  void setActive(boolean active) {
    this.active = active;
  }

  String getText() {
    return text;
  }

  void setText(String text) {
    this.text = text;
  }

  byte[] getBytes() {
    return bytes;
  }

  void setBytes(byte[] bytes) {
    this.bytes = bytes;
  }

  byte[] getRawBytes() {
    return rawBytes;
  }

  void setRawBytes(byte[] rawBytes) {
    this.rawBytes = rawBytes;
  }

  byte[] getAltBytes() {
    return altBytes;
  }

  void setAltBytes(byte[] altBytes) {
    this.altBytes = altBytes;
  }

  String getName() {
    return name;
  }

  void setName(String name) {
    this.name = name;
  }

  String getLabel() {
    return label;
  }

  void setLabel(String label) {
    this.label = label;
  }

  boolean isFlag() {
    return flag;
  }

  void setFlag(boolean flag) {
    this.flag = flag;
  }

  boolean isEnabled() {
    return enabled;
  }

  void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * The charset of the text.
   */
  java.nio.charset.Charset getEncoding() {
    return getCharset();
  }

  /**
   * The HMAC key setting's bytes.
   */
  byte[] getKey() {
    return ByteUtils.toBytes(lookupValue("HMACKey"), getEncoding());
  }

  /**
   * The value of the setting of the name ("" when unset).
   */
  String resolve(String baseItem) {
    return lookupValue(baseItem);
  }

  byte[] encodeBytes(byte[] data) {
    setDecodedInput(data);
    encode();
    events.onProgress(data.length, 100);
    return getEncoded();
  }

  byte[] decodeBytes(byte[] data) {
    setEncodedInput(data);
    decode();
    events.onProgress(data.length, 100);
    return getDecoded();
  }

  /**
   * Forgets the values and the data.
   */
  void clear() {
    text = "";
    bytes = rawBytes = altBytes = new byte[0];
    setDecodedInput(new byte[0]);
    setEncodedInput(new byte[0]);
  }

  void setInput(InputStream input) {
    readFrom(input);
  }

  void setOutput(OutputStream output) {
    this.output = output;
  }

  @Override
  public void finish() {
    super.finish();
    if (output != null) {
      writeTo(output);
    }
  }

  void close() {
    dispose();
    try {
      if (output != null) {
        output.close();
      }
    } catch (IOException ex) {
      throw new ArchiveException(ex);
    }
  }
}
