/*
 * RSSBus formatter that averages an attribute array: info returns the descriptor markup, and
 * format adds every element as a BigDecimal and divides the total by the element count.
 */
package NorriTix;

import java.math.BigDecimal;
import java.math.MathContext;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class ArrayAverageFormatter implements RSBFormatter
{
	@Override
	public String info()
	{
		StringBuilder	sb = new StringBuilder();
		sb.append("<rsb:info title='[rss:attr | arrayaverage()]' desc='Returns the average of the attribute array elements.'>");
		sb.append("<ns prefix=String         name=http://www.rssbus.com/formatters/string />");
		sb.append("<output desc='A double value.'/>");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	/*
	 * Returns the average of a set of values.
	 * @see rssbus.RSBFormatter#format(java.lang.String[], java.lang.String[])
	 */
	@Override
	public String format(String[] values, String[] rsbargs) throws RSBException
	{
		BigDecimal avg;
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < values.length; i++)
		{
			total = total.add(StringUtils.toDecimal(values[i], BigDecimal.ZERO));
		}

		// values.length counts every element, and DECIMAL128 rounds to 34 digits, so quotients
		// such as 1/3 return a value instead of throwing.
		avg = total.divide(BigDecimal.valueOf(values.length), MathContext.DECIMAL128);
		return StringUtils.formatDecimal(avg);
	}
}
