package NorriTix;

import java.math.BigDecimal;

import rssbus.RSBException;
import rssbus.RSBFormatter;

/**
 * The remainder of the attribute value divided by the parameter value: [rss:attr | modulo(3)]
 * gives 1 for 7, and 1.5 for 7.5.
 */
public class ModuloFormatter extends BaseFormatter implements RSBFormatter {

  @Override
  public String info() {
    return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(value)]' desc='Returns the remainder of the numeric attribute value divided by the parameter value.'>" +
             "<ns prefix=Math             name=http://www.rssbus.com/formatters/math />" +
             "<input name='value' desc='The numeric value to divide the attribute value by.' required='true' />" +
             "<output desc='The remainder, with the sign of the attribute value.'/>" +
           "</rsb:info>";
  }

  /**
   * A value that is not a number counts as 0; a divisor that is not a number, or 0, is an error.
   */
  @Override
  public String format(String value, String[] params) throws RSBException {
    if (params.length < 1) {
      throw new RSBException(StringUtils.nameOf(this), "You must set one parameter.");
    }
    BigDecimal divisor = StringUtils.toDecimal(params[0], BigDecimal.ZERO);
    if (divisor.signum() == 0) {
      throw new RSBException(StringUtils.nameOf(this), "The divisor must be a number other than 0.");
    }
    return StringUtils.formatDecimal(StringUtils.toDecimal(value, BigDecimal.ZERO).remainder(divisor));
  }
}
