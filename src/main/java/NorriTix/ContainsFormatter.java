/*
 * Formatter that tests whether an attribute value contains a substring and returns one of two
 * strings: "true" or "false" by default, or the caller's second and third arguments. info()
 * describes the same parameters as rsb:info markup.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class ContainsFormatter extends BaseFormatter implements RSBFormatter {

	public String info() {
		return new StringBuilder()
			.append("<rsb:info title='[rss:attr | ").append(StringUtils.nameOf(this))
			.append("(value[, ifcontains][, ifnotcontains])]' desc='Returns true (or ifcontains) if the attribute value contains the parameter value, false (or ifnotcontains) otherwise.'>")
			.append("<ns prefix=String         name=http://www.rssbus.com/formatters/string />")
				.append("<input name='value' desc='The string to find from the attribute value.' required='true' />")
				.append("<input name='ifcontains'    desc='The optional value returned if the attribute value contains the parameter value.' default='true'  />")
				.append("<input name='ifnotcontains' desc='The optional value returned if the attribute value does not contain the parameter value.' default='false' />")
				.append("<output desc='The string true/false or ifcontains/ifnotcontains as described.'/>")
			.append("</rsb:info>")
		.toString();
	}
	
	public String format(String attrVal, String[] args)
			throws RSBException {
		String param2 = "true";
		String param3 = "false";
		// args[0] is the substring, and args[1] and args[2] replace the results only when present;
		// any further arguments are ignored. For example, "abcdef" with {"cd","yes"} returns
		// "yes", and with {"x","yes"} returns "false". The match is case-sensitive, and an empty
		// args[0] always matches.
		if (args.length < 1) throw new RSBException(StringUtils.nameOf(this), "You must set at least one parameter.");
		if (args.length > 1) param2 = args[1];
		if (args.length > 2) param3 = args[2];
		return (attrVal.indexOf(args[0]) >= 0) ? param2 : param3;
	}

}
