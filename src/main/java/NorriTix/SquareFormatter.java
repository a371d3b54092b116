/*
 * Formats the square of the first argument as a Java double string; extra arguments are ignored.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class SquareFormatter extends BaseFormatter implements RSBFormatter {

	public SquareFormatter() {
	}

	@Override
	public String info() {
		return "<rsb:info title='SQUARE ( float_expression )' desc='Returns the square of the specified float value.'>"
				+ "<ns prefix=SqlMath        "
				+ "name=http://www.rssbus.com/formatters/string />"
				+ "<input name='float_expression' desc='The expression of type float.' required='true' />"
				+ "<output desc='The square of the specified float value.' xs:type='double'/></rsb:info>";
	}

	@Override
	public String format(String[] args) throws RSBException {
		// Calling with no arguments throws before any parsing.
		if (args.length < 1)
			throw ExceptionFactory.create("SQUARE",
					"You must set one parameter.", new Object[0]);

		double v[] = new double[1];
		// tryParse writes the parsed number into v[0] and reports success; on failure,
		// invalidNumber is called with the raw text.
		if (!NumberParser.tryParse(args[0], v))
			NumberParser.invalidNumber("SQUARE", args[0]);

		// "3" gives "9.0" and "1.5" gives "2.25"; a square past the double range prints
		// "Infinity".
		return "" + v[0] * v[0];
	}
}
