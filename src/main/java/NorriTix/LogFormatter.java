/*
 * Computes a logarithm for the formatter framework: the first argument is parsed as the value and
 * an optional second as the base. The result is log(value)/log(base), returned as text. info()
 * supplies the descriptor that documents these inputs.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

/**
 * Returns the natural logarithm of float_expression, or its logarithm in the given base, if specified.<br>
 * Natural log is used if a base is not specified.
 */
public class LogFormatter extends BaseFormatter implements RSBFormatter {
	@Override
	public String info() {
		StringBuilder sbInfo = new StringBuilder();

		sbInfo.append("<rsb:info title='LOG ( float_expression [, base ] )' desc='Returns the natural logarithm of the specified float expression.'>");
		sbInfo.append("<ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string />");
		sbInfo.append("<input name='float_expression' desc='The float expression.' required='true' />");
		sbInfo.append("<input name='base' desc='The optional integer argument that sets the base for the logarithm.'/>");
		sbInfo.append("<output desc='The natural logarithm.' xs:type='double'/>");
		sbInfo.append("</rsb:info>");

		return sbInfo.toString();
	}

	@Override
	public String format(String[] values) throws RSBException {
		if (values.length < 1) {
			throw ExceptionFactory.create("LOG", "At least one parameter is required.", new Object[0]);
		}

		double[] holder = new double[1];
		if (!NumberParser.tryParse(values[0], holder))
			NumberParser.invalidNumber("LOG", values[0]);
		double val = holder[0];
		// With no second argument the base stays Math.E, so the quotient reduces to the natural
		// log of the value.
		double base = Math.E;
		if (values.length > 1) {
			if (!NumberParser.tryParse(values[1], holder))
				NumberParser.invalidNumber("LOG", values[1]);
			else
				base = holder[0];
		}

		// Changes the base by division, e.g. values {"100","10"} give log(100)/log(10), about 2.0.
		// A base of 1 makes the divisor 0, giving Infinity or NaN. The empty-string concatenation
		// uses Double.toString formatting.
		return (Math.log(val) / Math.log(base)) + "";
	}

}
