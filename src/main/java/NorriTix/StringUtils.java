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
}
