package NorriTix;

import java.util.Hashtable;

/**
 * Reads attribute strings such as connection strings.
 */
public class AppAttributeUtil {
  /**
   * Parses "name=value;name2=value2". In a name "==" stands for '='. A value may be quoted with '
   * or ", a doubled quote standing for one; a value in braces keeps its braces and may hold ';'.
   * Empty parts are skipped, and a part without '=' has the empty value. This is the inverse of
   * CookieBuilder.
   */
  public static Hashtable parseAttributes(String text) {
    Hashtable<String, String> attrs = new Hashtable<String, String>();
    int i = 0;
    int n = text.length();
    while (i < n) {
      StringBuilder name = new StringBuilder();
      while (i < n && text.charAt(i) != ';') {
        char c = text.charAt(i);
        if (c == '=') {
          if (i + 1 < n && text.charAt(i + 1) == '=') {
            name.append('=');
            i += 2;
            continue;
          }
          break;
        }
        name.append(c);
        i++;
      }
      StringBuilder value = new StringBuilder();
      if (i < n && text.charAt(i) == '=') {
        i++;
        while (i < n && Character.isWhitespace(text.charAt(i))) {
          i++;
        }
        char open = i < n ? text.charAt(i) : 0;
        if (open == '\'' || open == '"') {
          i++;
          while (i < n) {
            char c = text.charAt(i++);
            if (c == open) {
              if (i < n && text.charAt(i) == open) {
                value.append(open);
                i++;
                continue;
              }
              break;
            }
            value.append(c);
          }
          while (i < n && text.charAt(i) != ';') {
            i++;
          }
        } else {
          int depth = 0;
          while (i < n && (depth > 0 || text.charAt(i) != ';')) {
            char c = text.charAt(i++);
            if (c == '{') {
              depth++;
            } else if (c == '}' && depth > 0) {
              depth--;
            }
            value.append(c);
          }
        }
      }
      i++;
      if (name.toString().trim().length() > 0) {
        attrs.put(name.toString(), value.toString());
      }
    }
    return attrs;
  }
}
