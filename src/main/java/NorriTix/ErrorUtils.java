package NorriTix;

import java.io.PrintWriter;
import java.io.StringWriter;

import rssbus.RSBException;

/**
 * What the catch keyword needs of an error: its stack trace, and whether its code matches a
 * filter.
 */
public class ErrorUtils {
  public static String stackTrace(Throwable t) {
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  /**
   * The filter is a comma-separated list of codes, each of which may hold * (any text) and ?
   * (one character); the comparison ignores case. "*" matches every code, even a null one.
   */
  public static boolean matchesCode(String code, String filter) {
    if (filter == null) {
      return false;
    }
    for (String part : filter.split(",")) {
      String pattern = part.trim();
      if (pattern.equals("*")) {
        return true;
      }
      if (code == null) {
        continue;
      }
      StringBuilder regex = new StringBuilder();
      for (char c : pattern.toCharArray()) {
        regex.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
      }
      if (code.matches("(?i)" + regex)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The error of an HTTP exchange, under the status code.
   */
  public static RSBException createHttpError(String code, String message) {
    return new RSBException(code, message);
  }

  /**
   * An error under the code, its message formatted with the arguments as format does.
   */
  public static RSBException createException(String code, String message, Object[] args) {
    return new RSBException(code, format(message, args));
  }

  /**
   * The message with {0}, {1} .. filled by the arguments.
   */
  public static String format(String message, Object[] args) {
    return MessageFormatter.format((language, text) -> text, message, args);
  }
}
