package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

/**
 * Returns the number with only 2 digits at maximum after the decimal point. The maximum number of digits is determined
 * by the value passed in. For example:
 * <ul>
 * <li>[rss:round(<i>value</i>)] - Returns 2 digits at maximum after the decimal point</li>
 * <li>[rss:round(<i>value</i>,3)] - Returns 3 digits at maximum after the decimal point</li>
 * </ul>
 */
public class RoundFormatter extends BaseFormatter implements RSBFormatter {
	@Override
	public String info() {
		StringBuilder sbInfo = new StringBuilder();

		sbInfo.append("<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([integer_value])]' desc='Returns the numeric attribute value rounded to the number of decimal places specified by the parameter.'>");
		sbInfo.append("<ns prefix=Math             name=http://www.rssbus.com/formatters/math />");
		sbInfo.append("<input name='value' desc='The optional number of decimal places. Default is 2.' default='2' />");
		sbInfo.append("<output desc='Result of rounding the attribute value to the specified number of decimal places.'/>");
		sbInfo.append("</rsb:info>");

		return sbInfo.toString();
	}

	@Override
	public String format(String value, String[] params) throws RSBException {
		// The default is 2 places. A first parameter that does not parse as an integer also falls
		// back to 2.
		int decimal = 2;

		if (params != null && params.length > 0)
			decimal = StringUtils.toInt(params[0], 2);

		// Scales, rounds to a long, then scales back. For example, 3.14159 with 3 places gives
		// round(3141.59) = 3142, which becomes 3.142. A non-numeric value counts as 0. Math.round
		// rounds halves upward, so -2.5 becomes -2.
		return StringUtils.formatNumber(Math.round(StringUtils.toDouble(value, 0.0d) * Math.pow(10, decimal)) / Math.pow(10, decimal));
	}

}
