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
   * The same as isNullOrEmpty.
   */
  public static boolean isEmpty(String value) {
    return isNullOrEmpty(value);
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
   * The value as a whole number, surrounding spaces ignored; NumberFormatException when it is not one.
   */
  public static int toInt(String value) {
    return Integer.parseInt(value.trim());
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

  // ---- SQL front end ----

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

  // ---- script runtime ----

  /**
   * The keys of the map, as an Enumeration.
   */
  public static Enumeration keys(java.util.Map map) {
    return java.util.Collections.enumeration(map.keySet());
  }

  // ---- formatters ----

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
  public static DateConverter parseDate(String value, DateConverter fallback, String format) throws rssbus.RSBException {
    return isNullOrEmpty(value) ? fallback : DateConverter.parse(value, format);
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

  // ---- REST provider ----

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
   * followed by at most two digits at the end is the decimal point, and (x) is negative; a number
   * with an exponent (2.4e3) stays as it is.
   */
  public static String parseCurrency(String value) {
    String v = value.trim();
    if (v.matches("-?[0-9.]+[eE][+-]?[0-9]+")) {
      return v;
    }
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
    String regex = java.util.regex.Pattern.quote(mask.toLowerCase()).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
    ArrayList<String> list = new ArrayList<String>();
    for (java.io.File f : files) {
      if (f.isDirectory() == folders && f.getName().toLowerCase().matches(regex)) {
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
   * The name, or with a number after it (2, 3, ...) when the used names hold it (in any case with
   * ignoreCase); the name given is added to the used names.
   */
  public static String uniqueName(java.util.List<String> used, String name, boolean ignoreCase) {
    String unique = name;
    for (int n = 2; ignoreCase ? containsIgnoreCase(used.toArray(new String[0]), unique) : used.contains(unique); n++) {
      unique = name + n;
    }
    used.add(unique);
    return unique;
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
    writeFile(text, path, false);
  }

  // ---- query engine ----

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
    java.io.File parent = new java.io.File(path).getAbsoluteFile().getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }
    try (java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(path, append), java.nio.charset.StandardCharsets.UTF_8)) {
      w.write(text);
    } catch (java.io.IOException ex) {
      throw new rssbus.RSBException("File", "The file '" + path + "' could not be written: " + describe(ex), ex);
    }
  }

  // ---- SQL functions

  /**
   * The text without the white space it begins with; null for null.
   */
  public static String trimLeft(String text) {
    return text == null ? null : text.replaceFirst("^\\s+", "");
  }

  /**
   * Decodes a form-encoded (URL-encoded) value; a value that is not well formed stays as it is.
   */
  public static String decodeValue(String text) {
    try {
      return java.net.URLDecoder.decode(text, "UTF-8");
    } catch (Exception ex) {
      return text;
    }
  }

  // ---- system tables and metadata

  /**
   * The text as it stands inside a JSON string (JsonEventParser.escape without its options).
   */
  public static String escape(String text) {
    return JsonEventParser.escape(text, false, false);
  }

  /**
   * The text with the escape character put before each of the characters given.
   */
  public static String escape(String text, char[] chars, char escape) {
    StringBuilder sb = new StringBuilder();
    for (char ch : text.toCharArray()) {
      if (new String(chars).indexOf(ch) >= 0) {
        sb.append(escape);
      }
      sb.append(ch);
    }
    return sb.toString();
  }

  /**
   * Whether a LIKE pattern holds a wildcard (% or _) that no backslash escapes; plain receives
   * the pattern's text without its escapes.
   */
  public static boolean isPattern(String pattern, StringBuilder plain) {
    boolean wildcard = false;
    for (int i = 0; i < pattern.length(); i++) {
      char ch = pattern.charAt(i);
      if (ch == '\\' && i + 1 < pattern.length()) {
        plain.append(pattern.charAt(++i));
      } else {
        wildcard |= ch == '%' || ch == '_';
        plain.append(ch);
      }
    }
    return wildcard;
  }
  /**
   * The exception's stack trace as text.
   */
  public static String stackTraceOf(Throwable ex) {
    java.io.StringWriter w = new java.io.StringWriter();
    ex.printStackTrace(new java.io.PrintWriter(w));
    return w.toString();
  }

  private static final String[] CERT_STORE_TYPES = { "USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB",
      "PEMKEY_FILE", "PEMKEY_BLOB", "PUBLIC_KEY_FILE", "PUBLIC_KEY_BLOB", "SSHPUBLIC_KEY_BLOB", "P7BFILE", "P7BBLOB",
      "SSHPUBLIC_KEY_FILE", "PPKFILE", "PPKBLOB", "XMLFILE", "XMLBLOB" };

  /**
   * The number of a certificate store type by its name (USER 0, MACHINE 1, PFXFILE 2, ...), as
   * the SSHClientCertType and SSLClientCertType settings list them; an empty name is
   * PUBLIC_KEY_FILE, an unknown one -1.
   */
  public static int parseCertStoreType(String name) {
    if (isNullOrEmpty(name)) {
      return 8;
    }
    return indexOfIgnoreCase(CERT_STORE_TYPES, name.trim());
  }

  /**
   * The text URL-encoded as UTF-8, with spaces as %20.
   */
  public static String encodeUrl(String text) {
    return java.net.URLEncoder.encode(text, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
  }

  /**
   * The text without one pair of surrounding double quotes; with unescape, JSON escapes inside
   * are read too.
   */
  public static String unquote(String text, boolean unescape) {
    if (text == null || text.length() < 2 || !text.startsWith("\"") || !text.endsWith("\"")) {
      return text;
    }
    String inner = text.substring(1, text.length() - 1);
    if (!unescape) {
      return inner;
    }
    try {
      JsonReader reader = new JsonReader();
      reader.setInput(text);
      return reader.parse().getText();
    } catch (rssbus.RSBException ex) {
      return inner;
    }
  }

  public static String newGuid() {
    return java.util.UUID.randomUUID().toString();
  }

  public static byte[] toUtf8Bytes(String text) {
    return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  public static boolean equals(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * The text with its %XX escapes (UTF-8) read.
   */
  public static String decode(String text) {
    return java.net.URLDecoder.decode(text.replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8);
  }

  public static void saveToFile(rssbus.RSBContext context, byte[] data, String path) throws rssbus.RSBException {
    try {
      java.nio.file.Files.write(new java.io.File(path).toPath(), data);
    } catch (java.io.IOException ex) {
      throw new rssbus.RSBException("500", "Could not write the file '" + path + "': " + describe(ex), ex);
    }
  }

  /**
   * Keeps the paths where an answer's error messages and its status are read, as the item's
   * errormsgxpath and resultcodexpath values.
   */
  public static void setErrorPaths(rssbus.RSBItem item, String[] errorPaths, String[] statusPaths) throws rssbus.RSBException {
    for (String p : errorPaths) {
      item.appendAttr("errormsgxpath", p);
    }
    for (String p : statusPaths) {
      item.appendAttr("resultcodexpath", p);
    }
  }

  /**
   * The error and status paths as setErrorPaths keeps them, and the paths of an answer whose
   * values (matched EQUALS or CONTAINS) mark an error to retry, as ErrorChecker reads them.
   */
  public static void setResponseMatchRules(rssbus.RSBItem item, String[] errorPaths, String[] statusPaths, String[] retryPaths, String[] retryValues, String matchMode) throws rssbus.RSBException {
    setErrorPaths(item, errorPaths, statusPaths);
    for (int i = 0; i < retryPaths.length; i++) {
      item.appendAttr(HttpConnectionProperties.ERROR_RETRY_PATH, retryPaths[i]);
      item.appendAttr(HttpConnectionProperties.ERROR_RETRY_VALUE, retryValues[i]);
    }
    item.setAttr(HttpConnectionProperties.RETRY_MATCH, matchMode);
  }

  public static void setItemAttribute(rssbus.RSBItem item, String name, String value) throws rssbus.RSBException {
    item.setAttr(name, value);
  }

  /**
   * "True" or "False".
   */
  public static String fromBoolean(boolean value) {
    return value ? "True" : "False";
  }

  // SharePoint clients

  /**
   * An input value as a SharePoint field takes it: without the characters XML 1.0 cannot carry.
   */
  public static String cleanValue(String value) {
    return value == null ? "" : value.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
  }

  /**
   * A recorded request or answer as a log line holds it: line ends as CRLF.
   */
  public static String formatLogText(String text) {
    return text == null ? "" : text.replace("\r\n", "\n").replace("\n", "\r\n");
  }

  /**
   * The items of a comma-separated list, trimmed; with removeEmpty, empty items are dropped.
   */
  public static String[] splitList(String text, boolean removeEmpty) {
    java.util.ArrayList<String> items = new java.util.ArrayList<String>();
    for (String part : (text == null ? "" : text).split(",", -1)) {
      if (!removeEmpty || part.trim().length() > 0) {
        items.add(part.trim());
      }
    }
    return items.toArray(new String[0]);
  }

  public static String toLower(String text) {
    return text == null ? null : text.toLowerCase();
  }

  public static String toUpper(String text) {
    return text == null ? null : text.toUpperCase();
  }

  /**
   * XML text with its entities (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos;) turned back into characters.
   */
  public static String unescape(String text) {
    return text == null ? null : text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
  }

  /**
   * With json, the JSON text of a value as the text it stands for (quotes and escapes read, as
   * unquote does); else as unescape(text).
   */
  public static String unescape(String text, boolean json) {
    return json ? unquote(text, true) : unescape(text);
  }

  /**
   * The host a URL names ("contoso.sharepoint.com" for https://contoso.sharepoint.com/sites/a),
   * with ":port" when withPort is set and the URL names a port; "" when it names none.
   */
  public static String getServer(String url, boolean withPort) {
    try {
      java.net.URI uri = new java.net.URI(url.trim());
      String host = defaultIfEmpty(uri.getHost(), "");
      return withPort && uri.getPort() >= 0 ? host + ":" + uri.getPort() : host;
    } catch (Exception ex) {
      return "";
    }
  }



  // Storage clients (object stores)

  /**
   * The option value trimmed, without one pair of quotes around it.
   */
  public static String normalizeValue(String value) {
    if (value == null) {
      return null;
    }
    String v = value.trim();
    if (v.length() >= 2 && (v.startsWith("'") && v.endsWith("'") || v.startsWith("\"") && v.endsWith("\""))) {
      v = v.substring(1, v.length() - 1);
    }
    return v;
  }

  /**
   * The path with %NAME% and ${NAME} replaced by the environment variable of the name (APPDATA
   * being the user's data folder where it is not set) and a leading ~ by the home folder.
   */
  public static String expandPath(String path) {
    if (path == null) {
      return null;
    }
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("%([A-Za-z_][A-Za-z0-9_]*)%|\\$\\{([A-Za-z_][A-Za-z0-9_]*)\\}").matcher(path);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String name = m.group(1) != null ? m.group(1) : m.group(2);
      String value = System.getenv(name);
      if (value == null && name.equalsIgnoreCase("APPDATA")) {
        value = getDataPath("", false);
      }
      m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(value == null ? m.group() : value));
    }
    m.appendTail(sb);
    String result = sb.toString();
    if (result.equals("~") || result.startsWith("~/")) {
      result = System.getProperty("user.home") + result.substring(1);
    }
    return result.replace('\\', java.io.File.separatorChar);
  }

  /**
   * The path in the user's data folder (APPDATA, else ~/.local/share); an absolute path as it is.
   * With create, the folders up to it are made.
   */
  public static String getDataPath(String name, boolean create) {
    String folder = System.getenv("APPDATA");
    if (isNullOrEmpty(folder)) {
      folder = new java.io.File(System.getProperty("user.home"), ".local" + java.io.File.separator + "share").getPath();
    }
    String path = isNullOrEmpty(name) ? folder : combinePath(folder, name);
    if (create) {
      java.io.File parent = new java.io.File(path).getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
    }
    return path;
  }

  /**
   * True on Google App Engine, where a store cannot download.
   */
  public static boolean isGaePlatform() {
    return System.getProperty("com.google.appengine.runtime.environment") != null;
  }

  /**
   * True on Android, whose own HTTP client the store clients use there.
   */
  public static boolean isPlatformHttpAvailable() {
    return String.valueOf(System.getProperty("java.vendor")).toLowerCase().contains("android");
  }

  public static void initHttpClient(rssbus.RSBContext context, String[] settings) throws rssbus.RSBException {
    throw new rssbus.RSBException("HTTP", "The platform HTTP client is only available on Android.");
  }

  /**
   * True when the text names an existing file rather than holding the data itself.
   */
  public static boolean isFilePath(String text) {
    return text != null && text.length() < 4096 && new java.io.File(text).isFile();
  }

  public static byte[] toBytes(String text) {
    return text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
    return text != null && prefix != null && text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  /**
   * The id as an Azure block id: the base64 of its UTF-8 bytes.
   */
  public static String encodeId(String id) {
    return toBase64(id.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }

  /**
   * Waits on the lock, which the caller holds, for at most the given milliseconds.
   */
  public static void waitOn(Object lock, int millis) {
    try {
      lock.wait(millis);
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * The pattern with {0}, {1}, ... replaced by the arguments' text.
   */
  public static String formatPattern(String pattern, Object... args) {
    String result = pattern;
    for (int i = 0; i < args.length; i++) {
      result = result.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return result;
  }

  public static long toLong(String text, long def) {
    try {
      return Long.parseLong(text.trim());
    } catch (RuntimeException ex) {
      return def;
    }
  }

  /**
   * The file's last change, in milliseconds.
   */
  public static long lastModified(String path) throws java.io.IOException {
    return java.nio.file.Files.getLastModifiedTime(java.nio.file.Paths.get(path)).toMillis();
  }

  /**
   * The item's attributes whose names match the pattern, a prefix ending in * (such as map:*),
   * by their names after the prefix: map:name = element gives name -> element.
   */
  public static java.util.Hashtable collectAttributes(rssbus.RSBItem item, String pattern) throws rssbus.RSBException {
    String prefix = pattern.endsWith("*") ? pattern.substring(0, pattern.length() - 1) : pattern;
    java.util.Hashtable res = new java.util.Hashtable();
    for (Object key : item.getKeyIndex().keySet()) {
      String name = key.toString();
      if (name.regionMatches(true, 0, prefix, 0, prefix.length()) && name.length() > prefix.length()) {
        res.put(name.substring(prefix.length()), item.getAttr(name));
      }
    }
    return res;
  }

  // ---- archives

  /**
   * Whether the name matches the pattern in any case: * stands for any run of characters, '/'
   * included, and ? for one character.
   */
  public static boolean matchesWildcard(String pattern, String name) {
    StringBuilder regex = new StringBuilder();
    for (String part : pattern.split("(?=[*?])|(?<=[*?])")) {
      regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : java.util.regex.Pattern.quote(part));
    }
    return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(name).matches();
  }

  /**
   * Opens the file the path names for reading through the context's file service.
   */
  public static java.io.InputStream openInputStream(rssbus.RSBContext context, String path) throws rssbus.RSBException {
    try {
      return ((rssbus.RSBFileService) context.getService("file.service")).open(path, "r", false);
    } catch (java.io.IOException ex) {
      throw new rssbus.RSBException("File", "The file '" + path + "' could not be opened: " + describe(ex), ex);
    }
  }

  /**
   * Opens the file the path names for writing, making its folder when there is none.
   */
  public static java.io.OutputStream openOutput(rssbus.RSBContext context, String path) throws rssbus.RSBException {
    java.io.File parent = new java.io.File(path).getAbsoluteFile().getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }
    try {
      return new java.io.FileOutputStream(path);
    } catch (java.io.IOException ex) {
      throw new rssbus.RSBException("File", "The file '" + path + "' could not be written: " + describe(ex), ex);
    }
  }

  /**
   * Writes the bytes to the file, making its folder when there is none.
   */
  public static void writeFile(rssbus.RSBContext context, byte[] data, String path) throws rssbus.RSBException {
    try (java.io.OutputStream out = openOutput(context, path)) {
      out.write(data);
    } catch (java.io.IOException ex) {
      throw new rssbus.RSBException("File", "The file '" + path + "' could not be written: " + describe(ex), ex);
    }
  }

  // ---- encodings and request signing ----

  /**
   * The text's bytes, one a character (ISO-8859-1), as bytesToString writes them: a request
   * body held as such a string hashes to the bytes sent.
   */
  public static byte[] toByteArray(String text) {
    return text.getBytes(StandardCharsets.ISO_8859_1);
  }

  public static String bytesToString(byte[] data) {
    return bytesToString(data, 0, data.length);
  }

  /**
   * The map's keys in the order of their lower-case forms.
   */
  public static String[] sortedKeys(java.util.Map<String, String> map) {
    String[] keys = map.keySet().toArray(new String[0]);
    java.util.Arrays.sort(keys, java.util.Comparator.comparing((String k) -> k.toLowerCase()));
    return keys;
  }

  /**
   * The character's UTF-8 bytes, each as %XX (upper-case hex; lower-case with lower). Mode 1 is
   * the only form.
   */
  public static String escapeChar(char c, int mode, boolean lower) {
    StringBuilder sb = new StringBuilder();
    for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) {
      String hex = String.format("%%%02X", b & 0xff);
      sb.append(lower ? hex.toLowerCase() : hex);
    }
    return sb.toString();
  }

  /**
   * The non-empty pieces of the text between any of the delimiter characters.
   */
  public static String[] tokenize(String text, String delimiters) {
    java.util.StringTokenizer st = new java.util.StringTokenizer(text, delimiters);
    String[] res = new String[st.countTokens()];
    for (int i = 0; i < res.length; i++) {
      res[i] = st.nextToken();
    }
    return res;
  }

  /**
   * The text's UTF-8 bytes percent-encoded; strict keeps only letters, digits and - _ . ~ (RFC
   * 3986), otherwise a space is + and * stays, as forms encode.
   */
  public static String urlEncode(String text, boolean strict) {
    if (!strict) {
      return java.net.URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
      char c = text.charAt(i);
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
        sb.append(c);
      } else if (Character.isSupplementaryCodePoint(text.codePointAt(i))) {
        sb.append(java.net.URLEncoder.encode(text.substring(i, i + 2), StandardCharsets.UTF_8));
      } else {
        sb.append(escapeChar(c, 1, false));
      }
    }
    return sb.toString();
  }

  public static String urlDecode(String text) {
    return java.net.URLDecoder.decode(text, StandardCharsets.UTF_8);
  }

  /**
   * All the stream holds; the stream is closed.
   */
  public static byte[] readAll(java.io.InputStream stream) throws java.io.IOException {
    try (java.io.InputStream in = stream) {
      return in.readAllBytes();
    }
  }

  // ---- storage clients (Google Cloud Storage)

  /**
   * -1, 0 or 1 as the text's number (0 when it is not one) is below, equal to or above the value.
   */
  public static int compareInt(String text, int value) {
    return Integer.compare(toInt(text, 0), value);
  }

  /**
   * All the stream holds (see readAll), failing with an RSBException.
   */
  public static byte[] readStream(java.io.InputStream stream) throws rssbus.RSBException {
    try {
      return readAll(stream);
    } catch (java.io.IOException ex) {
      throw new rssbus.RSBException("500", "Could not read the stream: " + describe(ex), ex);
    }
  }

  /**
   * Whether one of the values equals the text.
   */
  public static boolean contains(String[] values, String text) {
    for (String v : values) {
      if (v.equals(text)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The names as a list, empty for none.
   */
  public static java.util.ArrayList toList(String[] values) {
    return new java.util.ArrayList(java.util.Arrays.asList(values == null ? new String[0] : values));
  }

  /**
   * The machine's folder for temporary files, ending in a separator.
   */
  public static String getTempDirectory() {
    String dir = System.getProperty("java.io.tmpdir");
    return dir.endsWith(java.io.File.separator) ? dir : dir + java.io.File.separator;
  }

  /**
   * Opens the file the path names for reading.
   */
  public static java.io.InputStream openFile(rssbus.RSBContext context, String path) throws rssbus.RSBException {
    try {
      return new java.io.FileInputStream(path);
    } catch (java.io.IOException ex) {
      throw new rssbus.RSBException("File", "The file '" + path + "' could not be opened: " + describe(ex), ex);
    }
  }

  /**
   * Whether the text holds the part, in any letter case.
   */
  public static boolean containsIgnoreCase(String text, String part) {
    return text.toLowerCase().contains(part.toLowerCase());
  }

  /**
   * Whether one of the values equals the text, in any letter case.
   */
  public static boolean containsIgnoreCase(String[] values, String text) {
    for (String v : values) {
      if (v.equalsIgnoreCase(text)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The SHA-1 digest of the bytes.
   */
  public static byte[] sha1Digest(byte[] data) throws rssbus.RSBException {
    try {
      return java.security.MessageDigest.getInstance("SHA-1").digest(data);
    } catch (java.security.NoSuchAlgorithmException ex) {
      throw new rssbus.RSBException("500", describe(ex), ex);
    }
  }

  /**
   * The bytes in the URL-safe Base64 alphabet, padded.
   */
  public static String base64UrlEncode(byte[] data) {
    return java.util.Base64.getUrlEncoder().encodeToString(data);
  }

  /**
   * The Base64 text without its trailing '=' padding.
   */
  public static String stripPadding(String text) {
    return text.replaceAll("=+$", "");
  }

  /**
   * The verifier of an assertion grant: the assertion's UTF-8 bytes in URL-safe Base64.
   */
  public static String toVerifier(String assertion) {
    return stripPadding(base64UrlEncode(assertion.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
  }

  /**
   * A name as a key that ignores case ("" for null).
   */
  public static String normalizeKey(String name) {
    return name == null ? "" : name.toLowerCase();
  }

  /**
   * The host (with its port, if any) of a URL, or of a "host/path" text.
   */
  public static String extractHost(String url) {
    String rest = url == null ? "" : url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", "");
    rest = rest.replaceFirst("[/?#].*$", "");
    return rest.substring(rest.lastIndexOf('@') + 1);
  }

  /**
   * The text trimmed ("" for null).
   */
  public static String clean(String text) {
    return text == null ? "" : text.trim();
  }

  /**
   * A header's value without the "Name:" that a whole header line starts with.
   */
  public static String stripPrefix(String header) {
    return header == null ? "" : header.replaceFirst("^[A-Za-z0-9-]+:\\s*", "").trim();
  }

  /**
   * The text of the bytes as toBytes makes them (one byte a character).
   */
  public static String fromBytes(byte[] data) {
    return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  /**
   * The text's bytes in the named charset.
   */
  public static byte[] toBytes(String text, String charset) {
    return text.getBytes(java.nio.charset.Charset.forName(charset));
  }

  /**
   * The text with control characters other than tab and line breaks shown as '.'.
   */
  public static String toDisplayString(String text) {
    return text == null ? "" : text.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\x7F]", ".");
  }

  /**
   * A request for a log with the values of its passwords, secrets and the named parameters
   * masked: in "xml" the text of elements of those names, else NAME=value pairs (names compared
   * ignoring case when ignoreCase).
   */
  public static String maskSensitive(java.util.List<String> names, String text, String format, boolean ignoreCase) {
    if (text == null) {
      return "";
    }
    java.util.List<String> all = new java.util.ArrayList<String>(names);
    all.add("Password");
    all.add("client_secret");
    for (String name : all) {
      String quoted = java.util.regex.Pattern.quote(name);
      String regex = "xml".equalsIgnoreCase(format) ? "(<(?:\\w+:)?" + quoted + "\\b[^>]*>)[^<]*" : "(\\b" + quoted + "=)[^&\\s]*";
      text = java.util.regex.Pattern.compile(regex, ignoreCase ? java.util.regex.Pattern.CASE_INSENSITIVE : 0).matcher(text).replaceAll("$1****");
    }
    return text;
  }

  /**
   * The text without leading and trailing whitespace (null stays null).
   */
  public static String trim(String text) {
    return text == null ? null : text.trim();
  }

  /**
   * Whether debug output is on: the NorriTix JDK logger logs at FINE.
   */
  public static boolean isDebugEnabled() {
    return java.util.logging.Logger.getLogger("NorriTix").isLoggable(java.util.logging.Level.FINE);
  }

  /**
   * Logs the operation's inputs of the names (all when null) at FINE, secrets masked.
   */
  public static void logInputs(rssbus.RSBContext context, String[] names) throws rssbus.RSBException {
    rssbus.RSBItem input = context.getInputItem();
    java.util.List<String> list = new java.util.ArrayList<String>();
    if (names != null) {
      list.addAll(java.util.Arrays.asList(names));
    } else {
      for (java.util.Enumeration e = input.getKeyIndex().keys(); e.hasMoreElements();) {
        list.add(String.valueOf(e.nextElement()));
      }
    }
    for (String name : list) {
      String value = name.toLowerCase().matches(".*(secret|password|token|code).*") ? "****" : input.getAttr(name);
      java.util.logging.Logger.getLogger("NorriTix").fine("input " + name + "=" + value);
    }
  }

  // ---- OData over scripts (ODataOperation) ----

  /**
   * Adds the name and value of each part of a query string (a=1&b=2, a leading ? aside) to the
   * lists, URL decoded; a part without = has the value "".
   */
  public static void parseQuery(String query, java.util.Vector keys, java.util.Vector values) {
    for (String part : (query == null ? "" : query.replaceFirst("^\\?", "")).split("&")) {
      if (part.length() > 0) {
        int eq = part.indexOf('=');
        keys.add(decodeValue(eq < 0 ? part : part.substring(0, eq)));
        values.add(eq < 0 ? "" : decodeValue(part.substring(eq + 1)));
      }
    }
  }

  /**
   * Reads the keys in the parentheses of a path's first segment, such as Orders(1) or
   * Orders(Id=1,Name='a'), into the set, without their quotes: by name, or as _defaultVALUE for
   * a key given without one. False when the segment has none.
   */
  public static boolean parseItemKeys(String path, AttributeSet keys) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("^/?[^/(]*\\(([^)]*)\\)").matcher(path == null ? "" : path);
    if (!m.find() || m.group(1).trim().length() == 0) {
      return false;
    }
    for (String part : m.group(1).split(",")) {
      int eq = part.indexOf('=');
      keys.setAttr(eq < 0 ? "_defaultVALUE" : part.substring(0, eq).trim(), normalizeValue(part.substring(eq + 1)));
    }
    return true;
  }

  /**
   * Sets the fields of posted form data (name=value&..., as parseQuery reads it) in the set, a
   * field's values after those the set has with append, in their place otherwise.
   */
  public static void storePostData(ConnectionContext context, AttributeSet set, String data, boolean append) {
    java.util.Vector keys = new java.util.Vector();
    java.util.Vector values = new java.util.Vector();
    parseQuery(data, keys, values);
    for (int i = 0; i < keys.size(); i++) {
      if (append) {
        set.addAttr((String) keys.get(i), (String) values.get(i));
      } else {
        set.setAttr((String) keys.get(i), (String) values.get(i));
      }
    }
  }

  /**
   * The path of a script URL without its query; the query's values (name=value&..., as
   * parseQuery reads it) are added to the item.
   */
  public static String parsePath(String url, AttributeSet item) {
    int q = url.indexOf('?');
    if (q >= 0) {
      storePostData(null, item, url.substring(q + 1), true);
    }
    return q < 0 ? url : url.substring(0, q);
  }

  /**
   * The text of a script on the class path (resource://scripts/a.rsd names scripts/a.rsd).
   */
  public static String loadResourceScript(String path) throws rssbus.RSBException {
    java.io.InputStream in = StringUtils.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
    if (in == null) {
      throw new rssbus.RSBException("rsb:resource", "The resource '" + path + "' was not found.");
    }
    return new String(readStream(in), java.nio.charset.StandardCharsets.UTF_8);
  }

  /**
   * The text of a script inside a jar file: the path is the jar's file, !/, and the entry
   * (jar://lib/x.jar!/scripts/a.rsd).
   */
  public static String loadJarScript(String path) throws rssbus.RSBException {
    int sep = path.indexOf("!/");
    if (sep < 0) {
      throw new rssbus.RSBException("rsb:resource", "The jar script '" + path + "' names no entry (jar!/entry).");
    }
    try (java.util.jar.JarFile jar = new java.util.jar.JarFile(path.substring(0, sep))) {
      java.util.jar.JarEntry entry = jar.getJarEntry(path.substring(sep + 2));
      if (entry == null) {
        throw new rssbus.RSBException("rsb:resource", "The resource '" + path + "' was not found.");
      }
      return new String(readAll(jar.getInputStream(entry)), java.nio.charset.StandardCharsets.UTF_8);
    } catch (java.io.IOException ex) {
      throw new rssbus.RSBException("rsb:resource", "Could not read the jar script " + path + ": " + describe(ex), ex);
    }
  }

  /**
   * The text of a built-in script of the catalog (RestScriptCatalog) by its name.
   */
  public static String loadDatabaseScript(ConnectionContext context, String name) throws rssbus.RSBException {
    String script = RestScriptCatalog.getRestInstance().getScript(name);
    if (script == null) {
      throw new rssbus.RSBException("rsb:resource", "The resource 'database://" + name + "' was not found.");
    }
    return script;
  }

  /**
   * The name a script compiles under: its path with / as the separator.
   */
  public static String toCompiledName(String path) {
    return path.replace('\\', '/');
  }
}
