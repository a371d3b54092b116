package NorriTix;

/**
 * EncoderCore under the names the authentication code gives it: the decoded input is encoded,
 * the encoded input decoded, in one of the formats of TextEncoder's codes (1 base64, 6 MD5 hash,
 * 7 SHA-1 hash, 8 hex, 15 SHA-256 hash and the others EncoderCore lists).
 */
public class EncodingEngine extends EncoderCore {
  public EncodingEngine(Object listener, Object owner) {
    super(listener, owner);
  }

  /**
   * With validation off, input with characters the format does not use is decoded as far as it
   * goes instead of failing.
   */
  public void setValidate(boolean value) {
    setStrict(value);
  }

  public void setEncodedInput(byte[] data) {
    setOutputData(data);
  }

  public void setDecodedInput(byte[] data) {
    setInputData(data);
  }

  public byte[] getEncoded() {
    return getOutputData();
  }

  public byte[] getDecoded() {
    return getInputData();
  }

  public void encode() {
    flushBuffer();
  }

  public void decode() {
    reset();
  }
}
