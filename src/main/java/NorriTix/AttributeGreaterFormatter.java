/*
 * Formatter that compares an attribute value numerically with one parameter and returns one of two
 * strings; info describes the call syntax and its inputs.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class AttributeGreaterFormatter extends BaseFormatter implements RSBFormatter {

  @Override
  public String info() {
    return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(value[, ifgreater][, ifnotgreater])]' " +
                   "desc='Returns true (or ifgreater) if the attribute value is greater than the parameter " +
                           "value, false (or ifnotgreater) otherwise.'>" +
             "<ns prefix=Math             name=http://www.rssbus.com/formatters/math />" +
             "<input name='value' desc='The numeric value to compare with the attribute value.' required='true' />" +
             "<input name='ifgreater'    desc='The optional value returned if the attribute value is greater than the parameter value.' default='true'  />" +
             "<input name='ifnotgreater' desc='The optional value returned if the attribute value is not greater than the parameter value.' default='false' />" +
             "<output desc='The string true/false or ifgreater/ifnotgreater as described.'/>" +
           "</rsb:info>";
  }

  @Override
  public String format(String attrValue, String[] params) throws RSBException {
    // The comparison threshold is the only required parameter.
    if (params.length < 1)
      throw new RSBException(StringUtils.nameOf(this), "You must set one parameter.");

    double value = StringUtils.toDouble(attrValue, 0.0D);
    double parm  = StringUtils.toDouble(params[0], 0.0D);

    String ifGreater = "true";
    String ifNotGreater = "false";
    if (params != null) {
      if (params.length > 1)
        ifGreater = params[1];
      if (params.length > 2)
        ifNotGreater = params[2];
    }

    // The test is strictly greater: attribute "5" with params {"3","yes","no"} gives "yes", while
    // "3" against {"3"} gives "false".
    return (value > parm) ? ifGreater : ifNotGreater;
  }
}
