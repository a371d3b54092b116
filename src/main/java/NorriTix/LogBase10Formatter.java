/*
 * Formatter that parses one numeric argument and returns its base-10 logarithm as a string.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class LogBase10Formatter extends BaseFormatter implements RSBFormatter {

  @Override
  public String info() {
    return "<rsb:info title='LOG10 ( float_expression )' desc='Returns the base-10 logarithm of the specified float expression.'>" +
             "<ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string />" +
             "<input name='float_expression' desc='The expression of type float.' required='true' />" +
             "<output desc='The base 10 logarithm of the specified float expression.' xs:type='double'/>" +
           "</rsb:info>";
  }

  @Override
  public String format(String[] args) throws RSBException {
    // The expression argument is required.
    if (args.length < 1)
      throw ExceptionFactory.create("LOG10", "You must set one parameter.", new Object[0]);

    double[] f = new double[1];
    // tryParse writes the number into f[0] and returns whether parsing succeeded; failures are
    // reported through invalidNumber.
    if (!NumberParser.tryParse(args[0], f))
      NumberParser.invalidNumber("LOG10", args[0]);

    // "100" gives "2.0"; following Math.log10, zero gives "-Infinity" and a negative value gives
    // "NaN".
    return "" + Math.log10(f[0]);
  }
}
