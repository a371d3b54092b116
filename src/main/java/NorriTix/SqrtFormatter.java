/*
 * Formatter that returns the square root of an attribute value; info returns the markup that
 * describes it.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class SqrtFormatter extends BaseFormatter implements RSBFormatter {

  @Override
  public String info() {
    StringBuilder s = new StringBuilder();
    s.append("<rsb:info title='[rss:attr | ");       
    s.append(StringUtils.nameOf(this));
    s.append("()]' desc='Returns the square root of the numeric attribute value.'>");
    s.append("<ns prefix=Math             name=http://www.rssbus.com/formatters/math />");
    s.append("<output desc='The square root of the attribute value.'/>");        
    s.append("</rsb:info>");
    return s.toString();
  }

  @Override
  public String format(String value, String[] args) throws RSBException {
    // A value that does not parse falls back to 0 and gives a root of 0, while a negative value
    // gives NaN from Math.sqrt.
    double v = StringUtils.toDouble(value, 0d);
    return StringUtils.formatNumber(Math.sqrt(v));
  }

}
