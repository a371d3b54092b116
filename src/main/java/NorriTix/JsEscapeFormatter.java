/*
 * Formatter that JavaScript-escapes its input into a single-line string through
 * StringUtils.jsEscape, optionally padding it with quotes; info returns the descriptor text held
 * in INFO.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class JsEscapeFormatter extends BaseFormatter implements RSBFormatter
{
   private static final String INFO = "<rsb:info title='[rss:attr | jsescape([padwithquotes])]' desc='Converts the value to a JavaScript-escaped, single-line string.'>" +
                                      "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
                                      "<input name='padwithquotes' desc='Whether to pad quotes for the escaped value.' def='false' />" +
                                      "<output desc='A JavaScript-escaped value.'/>" +
                                      "</rsb:info>";

   @Override
   public String info ()
   {
      return INFO;
   }

   @Override
   public String format(String input, String[] params) throws RSBException
   {
      boolean padquotes = false;

      // Only a first parameter equal to "true", in any case, turns padding on: {"TRUE"} pads,
      // while {"yes"}, no parameters or null params leave padding off.
      if (params != null && params.length > 0 && "true".equals(params[0].toLowerCase()))
         padquotes = true;

      return StringUtils.jsEscape(input, padquotes);
   }
}
