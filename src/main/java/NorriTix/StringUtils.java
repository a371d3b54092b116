package NorriTix;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.UUID;

/**
 * Text, path and platform helpers shared by the whole program.
 */
public class StringUtils {
  public static final String LINE_SEPARATOR = System.lineSeparator();

  public static boolean isNullOrEmpty(String value) {
    return value == null || value.length() == 0;
  }

  /**
   * The value, or the fallback when the value is null or empty.
   */
  public static String defaultIfEmpty(String value, String fallback) {
    return isNullOrEmpty(value) ? fallback : value;
  }

  /**
   * Whether the text holds the part; false for a null text.
   */
  public static boolean contains(String part, String text) {
    return text != null && text.contains(part);
  }

  /**
   * The position of the value in the array, compared in any case, or -1.
   */
  public static int indexOfIgnoreCase(String[] values, String value) {
    for (int i = 0; values != null && i < values.length; i++) {
      if (values[i] != null && values[i].equalsIgnoreCase(value)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * "true" or "false" in any case, surrounding spaces ignored; anything else gives the fallback.
   */
  public static boolean toBoolean(String value, boolean fallback) {
    if (value != null && value.trim().equalsIgnoreCase("true")) {
      return true;
    }
    if (value != null && value.trim().equalsIgnoreCase("false")) {
      return false;
    }
    return fallback;
  }

  /**
   * The value as a whole number, surrounding spaces ignored, or the fallback when it is not one.
   */
  public static int toInt(String value, int fallback) {
    try {
      return Integer.parseInt(value.trim());
    } catch (RuntimeException ex) {
      return fallback;
    }
  }

  /**
   * Splits at each separator; with removeEmpty, empty parts are left out.
   */
  public static String[] split(String text, boolean removeEmpty, String separator) {
    ArrayList<String> parts = new ArrayList<String>();
    int start = 0;
    while (true) {
      int end = text.indexOf(separator, start);
      String part = end < 0 ? text.substring(start) : text.substring(start, end);
      if (!removeEmpty || part.length() > 0) {
        parts.add(part);
      }
      if (end < 0) {
        break;
      }
      start = end + separator.length();
    }
    return parts.toArray(new String[0]);
  }

  /**
   * The text before and after the first separator; the second part is null when there is none.
   */
  public static String[] splitFirst(String text, String separator) {
    int at = text.indexOf(separator);
    if (at < 0) {
      return new String[] { text, null };
    }
    return new String[] { text.substring(0, at), text.substring(at + separator.length()) };
  }

  /**
   * Decodes %XX escapes (UTF-8). '+' and a '%' not followed by two hex digits stay as they are.
   */
  public static String decodePath(String text) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '%' && i + 2 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0 && Character.digit(text.charAt(i + 2), 16) >= 0) {
        bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
        i += 2;
        continue;
      }
      sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
      bytes.reset();
      sb.append(c);
    }
    sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    return sb.toString();
  }

  /**
   * The message of an exception, or its kind when it has none.
   */
  public static String describe(Throwable ex) {
    return isNullOrEmpty(ex.getMessage()) ? ex.getClass().getSimpleName() : ex.getMessage();
  }

  /**
   * "Windows", "Mac" or, for every other system, "Unix".
   */
  public static String getOsName() {
    String os = System.getProperty("os.name", "").toLowerCase();
    if (os.startsWith("windows")) {
      return "Windows";
    }
    return os.startsWith("mac") ? "Mac" : "Unix";
  }

  public static String newId() {
    return UUID.randomUUID().toString();
  }

  /**
   * Fails when the text is not a well-formed URL.
   */
  public static void validate(String url) throws ConnectorException {
    try {
      new URL(url);
    } catch (MalformedURLException ex) {
      throw new ConnectorException("The URI '" + url + "' is not a valid URL: " + ex.getMessage());
    }
  }

  // ---- SQL front end (#3) ----

  /**
   * True when both are null, or both are set and equal in any case; used for names in SQL, which
   * are the same whatever their case.
   */
  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /**
   * True when both are null, or both are set and equal, case included.
   */
  public static boolean areEqual(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * The name without one pair of enclosing quotes: [], "" or ``.
   */
  public static String normalizeName(String name) {
    if (name != null && name.length() >= 2) {
      char first = name.charAt(0);
      char last = name.charAt(name.length() - 1);
      if (first == '[' && last == ']' || first == '"' && last == '"' || first == '`' && last == '`') {
        return name.substring(1, name.length() - 1);
      }
    }
    return name;
  }

  // ---- script runtime (#4) ----

  /**
   * The keys of the map, as an Enumeration.
   */
  public static Enumeration keys(java.util.Map map) {
    return java.util.Collections.enumeration(map.keySet());
  }

  // ---- formatters (#9) ----

  /**
   * The name of a formatter computed from its class: the simple name without a Formatter or
   * Function ending, lowercased (AlphaCheckFormatter gives alphacheck).
   */
  public static String nameOf(Object formatter) {
    return formatter.getClass().getSimpleName().replaceFirst("(Formatter|Function)$", "").toLowerCase();
  }

  /**
   * The value as a number, surrounding spaces ignored, or the fallback when it is not one.
   */
  public static double toDouble(String value, double fallback) {
    try {
      return Double.parseDouble(value.trim());
    } catch (RuntimeException ex) {
      return fallback;
    }
  }

  public static java.math.BigDecimal toDecimal(String value, java.math.BigDecimal fallback) {
    try {
      return new java.math.BigDecimal(value.trim());
    } catch (RuntimeException ex) {
      return fallback;
    }
  }

  /**
   * The decimal without trailing zeros or exponent: 2.50 gives 2.5.
   */
  public static String formatDecimal(java.math.BigDecimal value) {
    return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
  }

  public static String formatNumber(double value) {
    return String.valueOf(value);
  }

  /**
   * The values one after another with the separator between; a null value counts as empty.
   */
  public static String join(String separator, String[] values) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < values.length; i++) {
      sb.append(i > 0 ? separator : "").append(values[i] == null ? "" : values[i]);
    }
    return sb.toString();
  }

  /**
   * The date the value gives (in the input format, or in a form found by itself when none is
   * given), or the fallback when the value is empty.
   */
  public static DateConverter parseDate(String value, DateConverter fallback, String format) {
    return isNullOrEmpty(value) ? fallback : DateConverter.parse(value, format);
  }

  /**
   * Decodes base 64 (white space ignored) to text in UTF-8.
   */
  public static String base64Decode(String value) {
    return new String(java.util.Base64.getDecoder().decode(value.replaceAll("\\s", "")), StandardCharsets.UTF_8);
  }

  public static String toBase64(byte[] data) {
    return java.util.Base64.getEncoder().encodeToString(data);
  }

  /**
   * The bytes as hex digits, two per byte, in ASCII.
   */
  public static byte[] encodeHex(byte[] data, boolean lowerCase) {
    String digits = lowerCase ? "0123456789abcdef" : "0123456789ABCDEF";
    byte[] hex = new byte[data.length * 2];
    for (int i = 0; i < data.length; i++) {
      hex[2 * i] = (byte) digits.charAt((data[i] >> 4) & 15);
      hex[2 * i + 1] = (byte) digits.charAt(data[i] & 15);
    }
    return hex;
  }

  /**
   * Text from its bytes in UTF-8.
   */
  public static String toText(byte[] data) {
    return new String(data, StandardCharsets.UTF_8);
  }

  private static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&quot;", "&#39;" };

  /**
   * Replaces &amp; &lt; &gt; &quot; and ' with entities, and with escapeSpaces each space with
   * &amp;nbsp;.
   */
  public static String htmlEncode(String value, boolean escapeSpaces) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      int e = "&<>\"'".indexOf(c);
      sb.append(e >= 0 ? ENTITIES[e] : c == ' ' && escapeSpaces ? "&nbsp;" : String.valueOf(c));
    }
    return sb.toString();
  }

  /**
   * Replaces the five XML entities and numeric references (&amp;#39; &amp;#x27;) with their
   * characters; an unknown entity stays as it is.
   */
  public static String xmlDecode(String value) {
    return decodeEntities(value, false);
  }

  /**
   * As xmlDecode, and &amp;nbsp; gives a no-break space.
   */
  public static String htmlDecode(String value) {
    return decodeEntities(value, true);
  }

  private static String decodeEntities(String value, boolean html) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < value.length()) {
      int end = value.indexOf(';', i);
      String name = value.charAt(i) == '&' && end > i + 1 ? value.substring(i + 1, end) : null;
      String c = null;
      if (name != null && name.matches("#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}")) {
        int code = name.charAt(1) == 'x' || name.charAt(1) == 'X' ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
        c = Character.isValidCodePoint(code) ? new String(Character.toChars(code)) : null;
      } else if (name != null) {
        int e = java.util.Arrays.asList("amp", "lt", "gt", "quot", "apos", "nbsp").indexOf(name);
        c = e < 0 || e == 5 && !html ? null : "&<>\"'\u00a0".substring(e, e + 1);
      }
      sb.append(c == null ? String.valueOf(value.charAt(i)) : c);
      i = c == null ? i + 1 : end + 1;
    }
    return sb.toString();
  }

  /**
   * Escapes the value for a JavaScript string on one line (backslash, quotes, line breaks and
   * other control characters); padQuotes puts it in double quotes. A null value gives "".
   */
  public static String jsEscape(String value, boolean padQuotes) {
    StringBuilder sb = new StringBuilder(padQuotes ? "\"" : "");
    for (int i = 0; value != null && i < value.length(); i++) {
      char c = value.charAt(i);
      int e = "\\\"'\n\r\t\b\f".indexOf(c);
      if (e >= 0) {
        sb.append('\\').append("\\\"'nrtbf".charAt(e));
      } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.append(padQuotes ? "\"" : "").toString();
  }

  private static long snowflakeTime = -1;
  private static long snowflakeSequence;

  /**
   * The next Snowflake id: milliseconds since 2010-11-04 01:42:54.657 UTC (41 bits), the data
   * center (5 bits) and worker (5 bits), and a sequence within the millisecond (12 bits).
   */
  public static synchronized long nextSnowflakeId(int dataCenterId, int workerId) {
    long now = System.currentTimeMillis();
    if (now <= snowflakeTime) {
      snowflakeSequence = (snowflakeSequence + 1) & 4095;
      now = snowflakeSequence == 0 ? snowflakeTime + 1 : snowflakeTime;
    } else {
      snowflakeSequence = 0;
    }
    snowflakeTime = now;
    return (now - 1288834974657L) << 22 | (long) (dataCenterId & 31) << 17 | (long) (workerId & 31) << 12 | snowflakeSequence;
  }

  // ---- query engine (#6) ----

  /**
   * Whether two names stand for the same thing: equal in any case, or either of them not given.
   */
  public static boolean namesMatch(String a, String b) {
    return isNullOrEmpty(a) || isNullOrEmpty(b) || a.equalsIgnoreCase(b);
  }

  public static boolean exists(String path) {
    return path != null && new java.io.File(path).exists();
  }

  public static void deleteFile(String path) throws rssbus.RSBException {
    if (!new java.io.File(path).delete()) {
      throw new rssbus.RSBException("File", "The file '" + path + "' could not be deleted.");
    }
  }

  /**
   * Writes the text to the file in UTF-8, after what it holds when append is set.
   */
  public static void writeFile(String text, String path, boolean append) throws rssbus.RSBException {
    try (java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(path, append), java.nio.charset.StandardCharsets.UTF_8)) {
      w.write(text);
    } catch (java.io.IOException ex) {
      throw new rssbus.RSBException("File", "The file '" + path + "' could not be written: " + describe(ex), ex);
    }
  }
}
