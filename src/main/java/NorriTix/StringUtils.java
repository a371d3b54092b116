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

  // ---- REST provider (#5) ----

  /**
   * Copies every value of every attribute of one item to another; with onlyMissing, attributes
   * the target has keep theirs.
   */
  public static void copyAttributes(rssbus.RSBItem from, rssbus.RSBItem to, boolean onlyMissing) throws rssbus.RSBException {
    ItemSource source = ((ItemImpl) from).getSource();
    for (String name : source.getNames()) {
      if (onlyMissing && to.getAttrCount(name) > 0) {
        continue;
      }
      to.clearAttrs(name);
      for (String v : source.getValues(name)) {
        to.appendAttr(name, v);
      }
    }
  }

  /**
   * The path under the folder; a path that is absolute, or an empty folder, gives the path as it
   * is.
   */
  public static String combinePath(String dir, String path) {
    if (isNullOrEmpty(dir) || isNullOrEmpty(path) || new java.io.File(path).isAbsolute()) {
      return isNullOrEmpty(path) ? dir : path;
    }
    return new java.io.File(dir, path).getPath();
  }

  /**
   * The local path of a file:// URI; other text as it is.
   */
  public static String toLocalPath(String uri) {
    if (uri != null && uri.toLowerCase().startsWith("file://")) {
      String p = uri.substring(7);
      return p.matches("/[A-Za-z]:.*") ? p.substring(1) : p;
    }
    return uri;
  }

  public static byte[] readFileBytes(rssbus.RSBContext context, String path) throws rssbus.RSBException {
    try {
      return java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
    } catch (java.io.IOException ex) {
      throw new rssbus.RSBException("404", "Could not read the file '" + path + "': " + describe(ex), ex);
    }
  }

  public static String decodeBytes(byte[] data, int offset, int length, String charset) throws rssbus.RSBException {
    try {
      return new String(data, offset, length, charset);
    } catch (java.io.UnsupportedEncodingException ex) {
      throw new rssbus.RSBException("500", "The charset '" + charset + "' is not supported.");
    }
  }

  /**
   * The bytes as text, one character a byte, for logs.
   */
  public static String bytesToString(byte[] data, int offset, int length) {
    return new String(data, offset, length, StandardCharsets.ISO_8859_1);
  }

  public static String decodeBase64(String text) throws rssbus.RSBException {
    try {
      return new String(java.util.Base64.getMimeDecoder().decode(text.trim()), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException ex) {
      throw new rssbus.RSBException("500", "The text is not valid base64: " + describe(ex));
    }
  }

  /**
   * Decodes the XML entities: &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;amp; and character
   * references.
   */
  public static String unescapeXml(String text) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|quot|apos|amp);").matcher(text);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String e = m.group(1);
      String r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : e.equals("apos") ? "'" : e.equals("amp") ? "&"
          : String.valueOf(Character.toChars(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
      m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(r));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /**
   * Decodes the XML entities and &amp;nbsp;.
   */
  public static String unescapeHtml(String text) {
    return unescapeXml(text.replace("&nbsp;", "\u00a0"));
  }

  /**
   * Replaces every occurrence of the text, taken literally.
   */
  public static String replace(String text, String find, String with) {
    return text == null ? null : text.replace(find, with);
  }

  /**
   * Replaces every match of the regular expression.
   */
  public static String replaceAll(String text, String regex, String with) {
    return text == null ? null : text.replaceAll(regex, with);
  }

  public static String valueOf(int value) {
    return String.valueOf(value);
  }

  /**
   * A currency amount as a plain number: symbols, spaces and group separators go, a comma
   * followed by at most two digits at the end is the decimal point, and (x) is negative.
   */
  public static String parseCurrency(String value) {
    String v = value.trim();
    boolean negative = v.startsWith("(") && v.endsWith(")") || v.startsWith("-") || v.endsWith("-");
    v = v.replaceAll("[^0-9.,]", "");
    if (v.matches(".*,[0-9]{1,2}")) {
      v = v.replace(".", "").replace(',', '.');
    } else {
      v = v.replace(",", "");
    }
    return (negative ? "-" : "") + v;
  }

  /**
   * Whether the text matches the pattern in any case; % stands for any run of characters.
   */
  public static boolean matches(String pattern, String text) {
    if (pattern == null || text == null) {
      return pattern == text;
    }
    StringBuilder regex = new StringBuilder();
    String[] parts = pattern.split("%", -1);
    for (int i = 0; i < parts.length; i++) {
      regex.append(i > 0 ? ".*" : "").append(java.util.regex.Pattern.quote(parts[i]));
    }
    return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(text).matches();
  }

  /**
   * Whether the text starts with what matches the pattern (see matches).
   */
  public static boolean matchesPrefix(String pattern, String text) {
    return matches(pattern + "%", text);
  }

  public static boolean isBlank(String value) {
    return value == null || value.trim().length() == 0;
  }

  public static boolean isInteger(String value) {
    return value != null && value.matches("[+-]?[0-9]+");
  }

  public static boolean isNumeric(String value) {
    return value != null && value.matches("[+-]?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][+-]?[0-9]+)?");
  }

  /**
   * The last step of a path.
   */
  public static String getFileName(String path) throws java.io.IOException {
    String p = path.replace('\\', '/');
    return p.substring(p.lastIndexOf('/') + 1);
  }

  /**
   * The path without its last step.
   */
  public static String getDirectoryName(String path) {
    String p = path.replace('\\', '/');
    int at = p.lastIndexOf('/');
    return at < 0 ? "" : path.substring(0, at == 0 ? 1 : at);
  }

  /**
   * The last step of a path without its extension.
   */
  public static String getBaseName(String path) throws java.io.IOException {
    String name = getFileName(path);
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }

  /**
   * The extension of the last step, with its dot, or "".
   */
  public static String getExtension(String path) throws java.io.IOException {
    String name = getFileName(path);
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(dot) : "";
  }

  public static boolean isDirectory(String path) {
    return path != null && new java.io.File(path).isDirectory();
  }

  public static boolean isFile(String path) {
    return path != null && new java.io.File(path).isFile();
  }

  /**
   * The files in the folder whose names match the mask (* and ? as wildcards), sorted.
   */
  public static String[] listFiles(String dir, String mask) throws java.io.IOException {
    return list(dir, mask, false);
  }

  /**
   * The folders in the folder whose names match the mask, sorted.
   */
  public static String[] listDirectories(String dir, String mask) throws java.io.IOException {
    return list(dir, mask, true);
  }

  private static String[] list(String dir, String mask, boolean folders) throws java.io.IOException {
    java.io.File[] files = new java.io.File(dir).listFiles();
    if (files == null) {
      throw new java.io.FileNotFoundException("The folder '" + dir + "' does not exist.");
    }
    String regex = java.util.regex.Pattern.quote(mask).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
    ArrayList<String> list = new ArrayList<String>();
    for (java.io.File f : files) {
      if (f.isDirectory() == folders && f.getName().toLowerCase().matches(regex.toLowerCase())) {
        list.add(f.getPath());
      }
    }
    java.util.Collections.sort(list);
    return list.toArray(new String[0]);
  }

  /**
   * The text trimmed, with each run of white space made one space.
   */
  public static String normalize(String text) {
    return text == null ? null : text.trim().replaceAll("\\s+", " ");
  }

  public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
    if (text == null || suffix == null || text.length() < suffix.length()) {
      return false;
    }
    return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
  }

  /**
   * The names sorted: by their characters with ordinal, else in any case.
   */
  public static String[] sort(String[] names, boolean ordinal) {
    String[] sorted = names.clone();
    java.util.Arrays.sort(sorted, ordinal ? java.util.Comparator.naturalOrder() : String.CASE_INSENSITIVE_ORDER);
    return sorted;
  }

  /**
   * A generated script with the line breaks of this system.
   */
  public static String formatScript(String script) {
    return script.replace("\r\n", "\n").replace("\n", LINE_SEPARATOR);
  }

  /**
   * The path with its . and .. steps resolved.
   */
  public static String normalizePath(String path) {
    return java.nio.file.Paths.get(path).normalize().toString();
  }

  /**
   * The name with each character other than a letter, a digit or '_' made '_'; spaces are kept
   * with keepSpaces and dots with keepDots.
   */
  public static String sanitizeName(String name, boolean keepSpaces, boolean keepDots) {
    StringBuilder sb = new StringBuilder();
    for (char c : name.toCharArray()) {
      sb.append(Character.isLetterOrDigit(c) || c == '_' || keepSpaces && c == ' ' || keepDots && c == '.' ? c : '_');
    }
    return sb.toString();
  }

  /**
   * Writes the text to the file in UTF-8, making its folder when there is none.
   */
  public static void writeFile(rssbus.RSBContext context, String text, String path) throws rssbus.RSBException {
    try {
      java.io.File file = new java.io.File(path);
      if (file.getAbsoluteFile().getParentFile() != null) {
        file.getAbsoluteFile().getParentFile().mkdirs();
      }
      java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    } catch (java.io.IOException ex) {
      throw new rssbus.RSBException("500", "Could not write the file '" + path + "': " + describe(ex), ex);
    }
  }
}
