package NorriTix;

import java.io.ByteArrayOutputStream;
import java.net.IDN;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Hashtable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The coder under TextEncoder: the input data (plain) is encoded into the output data by
 * flushBuffer, and the output data decoded back into the input data by reset, in the format of
 * TextEncoder's codes: 0 UUencode, 1 base64, 2 quoted-printable, 3 URL, 4 JIS (ISO-2022-JP),
 * 5 yEnc, 6 MD5, 7 SHA-1, 8 hex, 9 HTML, 10 HMAC, 11 UTF-8, 12 UTF-7, 13 base32, 14 base64url,
 * 15 SHA-256, 16 Punycode. Text formats read the plain bytes in the charset (UTF-8 when empty);
 * hashes and HMAC only encode. Strict decoding fails on a character the format does not use,
 * lenient decoding skips it. A non-empty line end breaks base64 and base32 into lines of 76.
 */
public class EncoderCore {
  private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
  private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

  private int format;
  private boolean strict;
  private String charsetName = "";
  private String sourceName = "";
  private String fileName = "0755";
  private String lineEnd = "";
  private byte[] input = new byte[0];
  private byte[] output = new byte[0];
  private final Hashtable<String, String> config = new Hashtable<String, String>();
  private boolean autoReset;
  private int level = 1;

  /**
   * True while TextEncoder applies its defaults.
   */
  boolean initializing;

  /**
   * Neither the listener nor the owner is used: the coder reports no events.
   */
  public EncoderCore(Object listener, Object owner) {
  }

  public int getFormat() {
    return format;
  }

  public void setFormat(int value) {
    if (value < 0 || value > 16) {
      throw new ArchiveException("The Enum value '" + value + "' is invalid.");
    }
    format = value;
  }

  public boolean isStrict() {
    return strict;
  }

  public void setStrict(boolean value) {
    strict = value;
  }

  /**
   * When set, finish clears the input data once it is encoded.
   */
  public void setAutoReset(boolean value) {
    autoReset = value;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int value) {
    level = value;
  }

  public String getCharsetName() {
    return charsetName;
  }

  public void setCharsetName(String value) {
    charsetName = value == null ? "" : value;
  }

  public Charset getCharset() {
    return charsetName.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(charsetName);
  }

  /**
   * The name a UUencoded or yEnc file gives its data.
   */
  public String getSourceName() {
    return sourceName;
  }

  public void setSourceName(String value) {
    sourceName = value == null ? "" : value;
  }

  /**
   * The file mode of UUencode's begin line, such as 0755.
   */
  public String getFileName() {
    return fileName;
  }

  public void setFileName(String value) {
    fileName = value;
  }

  public String getLineEnd() {
    return lineEnd;
  }

  public void setLineEnd(String value) {
    lineEnd = value == null ? "" : value;
  }

  public int getLineLength() {
    return 76;
  }

  public byte[] getInputData() {
    return input;
  }

  public void setInputData(byte[] data) {
    input = data == null ? new byte[0] : data;
  }

  public byte[] getOutputData() {
    return output;
  }

  public void setOutputData(byte[] data) {
    output = data == null ? new byte[0] : data;
  }

  /**
   * A setting such as HMACKey=secret or HMACAlgorithm=SHA256 (MD5, SHA1 by default, SHA256,
   * SHA384, SHA512) is stored and "" returned; a name alone returns its value.
   */
  public String lookupValue(String setting) {
    int eq = setting.indexOf('=');
    if (eq < 0) {
      return StringUtils.defaultIfEmpty(config.get(setting.toLowerCase()), "");
    }
    config.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1));
    return "";
  }

  /**
   * Encodes the input data into the output data.
   */
  public void flushBuffer() {
    String text = new String(input, getCharset());
    try {
      switch (format) {
        case 0: output = uuencode(input); break;
        case 1: output = lines(Base64.getEncoder().encode(input)); break;
        case 2: output = qpEncode(input); break;
        case 3: output = ascii(URLEncoder.encode(text, getCharset().name())); break;
        case 4: output = text.getBytes("ISO-2022-JP"); break;
        case 5: output = yEncode(input); break;
        case 6: output = MessageDigest.getInstance("MD5").digest(input); break;
        case 7: output = MessageDigest.getInstance("SHA-1").digest(input); break;
        case 8: output = ascii(hex(input)); break;
        case 9: output = StringUtils.htmlEncode(text, false).getBytes(getCharset()); break;
        case 10: output = hmac(input); break;
        case 11: output = text.getBytes(StandardCharsets.UTF_8); break;
        case 12: output = ascii(utf7Encode(text)); break;
        case 13: output = lines(ascii(base32Encode(input))); break;
        case 14: output = Base64.getUrlEncoder().withoutPadding().encode(input); break;
        case 15: output = MessageDigest.getInstance("SHA-256").digest(input); break;
        default: output = ascii(IDN.toASCII(text, IDN.ALLOW_UNASSIGNED)); break;
      }
    } catch (ArchiveException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ArchiveException(ex);
    }
  }

  /**
   * Decodes the output data into the input data.
   */
  public void reset() {
    String text = new String(output, StandardCharsets.ISO_8859_1);
    try {
      switch (format) {
        case 0: input = uudecode(text); break;
        case 1: input = Base64.getDecoder().decode(clean(text, BASE64 + "=")); break;
        case 2: input = new QuotedPrintableDecoder().decode(output, 0, output.length); break;
        case 3: input = URLDecoder.decode(text, getCharset().name()).getBytes(getCharset()); break;
        case 4: input = new String(output, "ISO-2022-JP").getBytes(getCharset()); break;
        case 5: input = yDecode(output); break;
        case 8: input = unhex(clean(text, "0123456789abcdefABCDEF")); break;
        case 9: input = StringUtils.htmlDecode(new String(output, getCharset())).getBytes(getCharset()); break;
        case 11: input = new String(output, StandardCharsets.UTF_8).getBytes(getCharset()); break;
        case 12: input = utf7Decode(text).getBytes(getCharset()); break;
        case 13: input = base32Decode(clean(text.toUpperCase(), BASE32 + "=")); break;
        case 14: input = Base64.getUrlDecoder().decode(clean(text, BASE64.substring(0, 62) + "-_=")); break;
        case 16: input = IDN.toUnicode(text, IDN.ALLOW_UNASSIGNED).getBytes(getCharset()); break;
        default: throw new ArchiveException("The format " + format + " cannot be decoded.");
      }
    } catch (ArchiveException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ArchiveException(ex);
    }
  }

  /**
   * Encodes all of the input data.
   */
  public void processAll() {
    flushBuffer();
  }

  /**
   * Encodes the input data and, with auto reset, clears it.
   */
  public void finish() {
    flushBuffer();
    if (autoReset) {
      input = new byte[0];
    }
  }

  /**
   * Appends what the stream holds to the input data.
   */
  public void readFrom(java.io.InputStream stream) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(input);
      stream.transferTo(out);
      input = out.toByteArray();
    } catch (java.io.IOException ex) {
      throw new ArchiveException(ex);
    }
  }

  /**
   * Writes the output data to the stream.
   */
  public void writeTo(java.io.OutputStream stream) {
    try {
      stream.write(output);
      stream.flush();
    } catch (java.io.IOException ex) {
      throw new ArchiveException(ex);
    }
  }

  /**
   * Lets go of the data and settings.
   */
  public void dispose() {
    input = new byte[0];
    output = new byte[0];
    config.clear();
  }

  private static byte[] ascii(String text) {
    return text.getBytes(StandardCharsets.ISO_8859_1);
  }

  /**
   * The text without line breaks and, when not strict, without the characters the format does
   * not use; strict, such a character fails.
   */
  private String clean(String text, String alphabet) {
    StringBuilder sb = new StringBuilder();
    for (char c : text.toCharArray()) {
      if (alphabet.indexOf(c) >= 0) {
        sb.append(c);
      } else if (strict && c != '\r' && c != '\n') {
        throw new ArchiveException(1, "Invalid character in the encoded data: '" + c + "'.");
      }
    }
    return sb.toString();
  }

  private byte[] lines(byte[] data) {
    if (lineEnd.isEmpty()) {
      return data;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < data.length; i += 76) {
      out.write(data, i, Math.min(76, data.length - i));
      out.writeBytes(i + 76 < data.length ? ascii(lineEnd) : new byte[0]);
    }
    return out.toByteArray();
  }

  private static String hex(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte b : data) {
      sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
    }
    return sb.toString();
  }

  private byte[] unhex(String text) {
    if (strict && text.length() % 2 != 0) {
      throw new ArchiveException(1, "The hex data has an odd number of digits.");
    }
    byte[] data = new byte[text.length() / 2];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
    }
    return data;
  }

  private byte[] hmac(byte[] data) throws Exception {
    Mac mac = Mac.getInstance("Hmac" + StringUtils.defaultIfEmpty(lookupValue("HMACAlgorithm"), "SHA1").toUpperCase().replace("-", ""));
    mac.init(new SecretKeySpec(lookupValue("HMACKey").getBytes(getCharset()), mac.getAlgorithm()));
    return mac.doFinal(data);
  }

  /**
   * RFC 2045: printable bytes stay, others become =XX, CRLF stays a line break and lines are
   * soft-broken with = before 76 characters.
   */
  private static byte[] qpEncode(byte[] data) {
    StringBuilder sb = new StringBuilder();
    int column = 0;
    for (int i = 0; i < data.length; i++) {
      int b = data[i] & 255;
      if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
        sb.append("\r\n");
        column = 0;
        i++;
        continue;
      }
      boolean lineEnds = i + 1 == data.length || data[i + 1] == '\r';
      String s = b >= 33 && b <= 126 && b != '=' || (b == ' ' || b == '\t') && !lineEnds ? String.valueOf((char) b)
          : String.format("=%02X", b);
      if (column + s.length() > 75) {
        sb.append("=\r\n");
        column = 0;
      }
      sb.append(s);
      column += s.length();
    }
    return ascii(sb.toString());
  }

  private static String base32Encode(byte[] data) {
    StringBuilder sb = new StringBuilder();
    int buffer = 0;
    int bits = 0;
    for (byte b : data) {
      buffer = buffer << 8 | b & 255;
      bits += 8;
      while (bits >= 5) {
        sb.append(BASE32.charAt(buffer >> (bits - 5) & 31));
        bits -= 5;
      }
    }
    if (bits > 0) {
      sb.append(BASE32.charAt(buffer << (5 - bits) & 31));
    }
    while (sb.length() % 8 != 0) {
      sb.append('=');
    }
    return sb.toString();
  }

  private static byte[] base32Decode(String text) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int buffer = 0;
    int bits = 0;
    for (char c : text.replace("=", "").toCharArray()) {
      buffer = buffer << 5 | BASE32.indexOf(c);
      bits += 5;
      if (bits >= 8) {
        out.write(buffer >> (bits - 8) & 255);
        bits -= 8;
      }
    }
    return out.toByteArray();
  }

  /**
   * RFC 2152: letters, digits, '(),-./:? and white space stay; other text goes as modified
   * base64 of its UTF-16 between + and -; + itself is +-.
   */
  private static String utf7Encode(String text) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '+') {
        sb.append("+-");
        i++;
      } else if (c < 128 && (Character.isLetterOrDigit(c) || "'(),-./:? \t\r\n".indexOf(c) >= 0)) {
        sb.append(c);
        i++;
      } else {
        int end = i;
        while (end < text.length() && (text.charAt(end) >= 128 || !Character.isLetterOrDigit(text.charAt(end))
            && "'(),-./:? \t\r\n+".indexOf(text.charAt(end)) < 0)) {
          end++;
        }
        sb.append('+').append(Base64.getEncoder().withoutPadding().encodeToString(text.substring(i, end).getBytes(StandardCharsets.UTF_16BE))).append('-');
        i = end;
      }
    }
    return sb.toString();
  }

  private static String utf7Decode(String text) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c != '+') {
        sb.append(c);
        i++;
        continue;
      }
      int end = i + 1;
      while (end < text.length() && BASE64.indexOf(text.charAt(end)) >= 0) {
        end++;
      }
      if (end == i + 1) {
        sb.append('+');
      } else {
        sb.append(new String(Base64.getDecoder().decode(text.substring(i + 1, end)), StandardCharsets.UTF_16BE));
      }
      i = end < text.length() && text.charAt(end) == '-' ? end + 1 : end;
    }
    return sb.toString();
  }

  /**
   * A begin line with the file mode and the source name, lines of 45 bytes each led by their
   * length, and a ` line and end.
   */
  private byte[] uuencode(byte[] data) {
    StringBuilder sb = new StringBuilder("begin " + fileName + " " + sourceName + "\n");
    for (int i = 0; i < data.length; i += 45) {
      int n = Math.min(45, data.length - i);
      sb.append(uuChar(n));
      for (int j = i; j < i + n; j += 3) {
        int v = (data[j] & 255) << 16 | (j + 1 < i + n ? (data[j + 1] & 255) << 8 : 0) | (j + 2 < i + n ? data[j + 2] & 255 : 0);
        sb.append(uuChar(v >> 18)).append(uuChar(v >> 12)).append(uuChar(v >> 6)).append(uuChar(v));
      }
      sb.append('\n');
    }
    return ascii(sb.append("`\nend\n").toString());
  }

  private static char uuChar(int v) {
    return (v & 63) == 0 ? '`' : (char) ((v & 63) + 32);
  }

  private static byte[] uudecode(String text) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (String line : text.split("\r?\n")) {
      if (line.startsWith("begin ") || line.isEmpty()) {
        continue;
      }
      if (line.equals("end")) {
        break;
      }
      int n = (line.charAt(0) - 32) & 63;
      for (int j = 1, done = 0; done < n && j + 3 < line.length() + 1; j += 4) {
        int v = 0;
        for (int k = 0; k < 4; k++) {
          v = v << 6 | (j + k < line.length() ? (line.charAt(j + k) - 32) & 63 : 0);
        }
        for (int k = 2; k >= 0 && done < n; k--, done++) {
          out.write(v >> (8 * k) & 255);
        }
      }
    }
    return out.toByteArray();
  }

  /**
   * yEnc: each byte plus 42, with NUL, LF, CR and = escaped as = and the byte plus 64, in lines
   * of 128 between the =ybegin and =yend lines.
   */
  private byte[] yEncode(byte[] data) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes(ascii("=ybegin line=128 size=" + data.length + " name=" + sourceName + "\r\n"));
    int column = 0;
    for (byte b : data) {
      int v = (b + 42) & 255;
      if (v == 0 || v == '\n' || v == '\r' || v == '=') {
        out.write('=');
        v = (v + 64) & 255;
        column++;
      }
      out.write(v);
      if (++column >= 128) {
        out.writeBytes(ascii("\r\n"));
        column = 0;
      }
    }
    out.writeBytes(ascii((column > 0 ? "\r\n" : "") + "=yend size=" + data.length + "\r\n"));
    return out.toByteArray();
  }

  private static byte[] yDecode(byte[] data) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    boolean header = false;
    for (int i = 0; i < data.length; i++) {
      boolean lineStart = i == 0 || data[i - 1] == '\n';
      if (lineStart) {
        header = i + 1 < data.length && data[i] == '=' && data[i + 1] == 'y';
      }
      if (header || data[i] == '\r' || data[i] == '\n') {
        continue;
      }
      if (data[i] == '=' && i + 1 < data.length) {
        out.write((data[++i] - 64 - 42) & 255);
      } else {
        out.write((data[i] - 42) & 255);
      }
    }
    return out.toByteArray();
  }
}
