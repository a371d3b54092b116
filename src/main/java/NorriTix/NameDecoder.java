package NorriTix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes the _xHHHH_ escapes with which SharePoint writes characters of a field's name that a
 * name may not hold (Created_x0020_By is "Created By").
 */
public class NameDecoder {
  private static final Pattern ESCAPE = Pattern.compile("_x([0-9A-Fa-f]{4})_");

  public static String decode(String name) {
    Matcher m = ESCAPE.matcher(name);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
    }
    return m.appendTail(sb).toString();
  }
}
