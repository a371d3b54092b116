package NorriTix;

import java.util.Vector;

/**
 * One name=value field of a header value such as a Set-Cookie or a WWW-Authenticate challenge;
 * a field without '=' is a flag. Quoted values lose their quotes and may hold the separator.
 */
public class HeaderField {
  private final String name;
  private final String value;

  public HeaderField(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  /**
   * The fields of text separated by ';'.
   */
  public static Vector parseAll(String text) {
    return parseAll(text, ';');
  }

  /**
   * The fields of text separated by separator, outside quotes; empty fields are skipped.
   */
  public static Vector parseAll(String text, char separator) {
    Vector fields = new Vector();
    StringBuilder part = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i <= text.length(); i++) {
      char c = i < text.length() ? text.charAt(i) : separator;
      if (c == '"') {
        quoted = !quoted;
        part.append(c);
      } else if (c == separator && !quoted || i == text.length()) {
        String field = part.toString().trim();
        part.setLength(0);
        if (field.length() > 0) {
          int eq = field.indexOf('=');
          String value = eq < 0 ? "" : field.substring(eq + 1).trim();
          if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
          }
          fields.add(new HeaderField(eq < 0 ? field : field.substring(0, eq).trim(), value));
        }
      } else {
        part.append(c);
      }
    }
    return fields;
  }

  /**
   * The value of the first field named name (any case), or "".
   */
  public static String findValue(Vector fields, String name) {
    for (Object o : fields) {
      HeaderField field = (HeaderField) o;
      if (field.name.equalsIgnoreCase(name)) {
        return field.value;
      }
    }
    return "";
  }

  public static boolean hasFlag(Vector fields, String name) {
    for (Object o : fields) {
      if (((HeaderField) o).name.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }
}
