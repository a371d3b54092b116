/*
 * Compares the attribute value numerically with the first parameter and returns one of two
 * strings. info() supplies the descriptor for the formatter's inputs and output.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class LessThanFormatter  extends BaseFormatter implements RSBFormatter  {
	@Override
	public String info()
    {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(value[, ifless][, ifnotless])]' desc='Returns true (or ifless) if the attribute value is less than the parameter value, false (or ifnotless) otherwise.'>" +
                    "<ns prefix=Math             name=http://www.rssbus.com/formatters/math />" +
                    "<input name='value' desc='The numeric value to compare with the attribute value.' required='true' />" +
                    "<input name='ifless'    desc='The optional value returned if the attribute value is less than the parameter value.' default='true'  />" +
                    "<input name='ifnotless' desc='The optional value returned if the attribute value is not less than the parameter value.' default='false' />" +
                    "<output desc='The string true/false or ifless/ifnotless as described.'/>" +
                "</rsb:info>";
    }

	@Override
	public String format(String s, String[] params) throws RSBException {
		// The comparison value is required; the two result strings are optional.
		if(params.length < 1){
			throw new RSBException(StringUtils.nameOf(this),"You must set one parameter.");
		}
		// Text that does not parse counts as 0, so "abc" compared with "1" counts as less.
		double attrValue = StringUtils.toDouble(s, 0d);
		double paramValue = StringUtils.toDouble(params[0],0d);
		
		String ifless = params!=null && params.length >1 ? params[1]: "true";
		String ifnotless = params!=null && params.length >2 ? params[2]: "false";
		
		// For example, "5" with {"10"} gives "true", and with {"10","yes","no"} it gives "yes".
		// "10" with {"10"} gives "false", because equal is not less.
		return attrValue < paramValue?ifless : ifnotless;
	}

}
