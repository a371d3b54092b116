/*
 * Formatter that joins all of its arguments into one string with no separator.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class ConcatFormatter extends BaseFormatter implements RSBFormatter {

  @Override
  public String info() {
    return "<rsb:info title='CONCAT(string_value1, string_value2 [, string_valueN])' desc='Returns the string that is the concatenation of two or more string values.'>" +
             "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />" +
             "<input name='string_value1' desc='The first string to be concatenated.' req=true/>" +
             "<input name='string_value2' desc='The second string to be concatenated.' req=true/>" +
             "<input name='*' desc='The optional additional strings to be concatenated.' />" +
             "<output desc='The concatenated string.' />" +
           "</rsb:info>";
  }

  @Override
  public String format(String[] args) throws RSBException {
    // For example {"ab","c","d"} gives "abcd"; info documents two required strings plus any number
    // of extra ones.
    return StringUtils.join("", args);
  }
}
