package NorriTix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Encodes and decodes bytes in one of the formats of TextEncoder's codes: 1 base64, 6 MD5 hash,
 * 7 SHA-1 hash, 8 hex, 15 SHA-256 hash (hashes encode only). Set the format and the input, run
 * encode or decode, and read the output.
 */
public class EncodingEngine {
  private int format = 1;
  private boolean validate = true;
  private byte[] encoded = new byte[0];
  private byte[] decoded = new byte[0];

  /**
   * Neither the listener nor the owner is used: the engine reports no events.
   */
  public EncodingEngine(Object listener, Object owner) {
  }

  public void setFormat(int value) {
    format = value;
  }

  /**
   * With validation off, base64 and hex input that is not well formed is decoded as far as it
   * goes instead of failing.
   */
  public void setValidate(boolean value) {
    validate = value;
  }

  public void setEncodedInput(byte[] data) {
    encoded = data;
  }

  public void setDecodedInput(byte[] data) {
    decoded = data;
  }

  public byte[] getEncoded() {
    return encoded;
  }

  public byte[] getDecoded() {
    return decoded;
  }

  public void encode() {
    switch (format) {
      case 1:
        encoded = Base64.getEncoder().encode(decoded);
        break;
      case 6:
        encoded = hash("MD5", decoded);
        break;
      case 7:
        encoded = hash("SHA-1", decoded);
        break;
      case 8:
        StringBuilder hex = new StringBuilder();
        for (byte b : decoded) {
          hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        encoded = hex.toString().getBytes();
        break;
      case 15:
        encoded = hash("SHA-256", decoded);
        break;
      default:
        throw new IllegalArgumentException("Unsupported encoding format: " + format);
    }
  }

  public void decode() {
    String text = new String(encoded).trim();
    switch (format) {
      case 1:
        decoded = Base64.getMimeDecoder().decode(validate ? text : text.replaceAll("[^A-Za-z0-9+/=]", ""));
        break;
      case 8:
        int n = validate || text.length() % 2 == 0 ? text.length() / 2 : (text.length() - 1) / 2;
        decoded = new byte[n];
        for (int i = 0; i < n; i++) {
          decoded[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        break;
      default:
        throw new IllegalArgumentException("Format " + format + " cannot be decoded.");
    }
  }

  private static byte[] hash(String algorithm, byte[] data) {
    try {
      return MessageDigest.getInstance(algorithm).digest(data);
    } catch (NoSuchAlgorithmException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
