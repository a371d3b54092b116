/*
 * Formatter that turns an attribute value into an HTML anchor whose href is the first argument.
 * info describes the single required url input to rssbus, and format builds the link, escaping
 * both parts with htmlEncode.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class LinkFormatter extends BaseFormatter
  implements RSBFormatter
{
  @Override
  public String info()
  {
    return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(url)]' desc='Creates a link to the resource specified by the parameter. The text represented by the attribute value is displayed as a hyperlink.'>" + 
      "<ns prefix=HTML             name=http://www.rssbus.com/formatters/html />" + 
      "<input name='url' desc='The location of the resource.' required='true' /> " + 
      "<output desc='The text represented by the attribute value displayed as a hyperlink.' />" + 
      "</rsb:info>";
  }

  @Override
  public String format(String value, String[] args) throws RSBException
  {
    // Only args[0] is used: extra arguments are ignored, and an empty array throws.
    if (args.length < 1) {
      throw new RSBException(StringUtils.nameOf(this), "You must set one parameter.");
    }

    // Both the URL and the text are escaped. A null value gives empty link text, and "a<b" becomes
    // "a&lt;b".
    return "<a href=\"" + htmlEncode(args[0]) + "\">" + htmlEncode(value) + "</a>";
  }

  /**
   * Escapes the five characters that are special in HTML text and quoted attributes, so a quote
   * inside a URL cannot close the href attribute; null becomes an empty string.
   */
  private static String htmlEncode(String s)
  {
    if (s == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
