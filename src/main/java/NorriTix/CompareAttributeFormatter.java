/*
 * Formatter that returns one of two strings depending on whether the attribute value equals the
 * first argument. The optional second and third arguments replace the default results "true" and
 * "false".
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class CompareAttributeFormatter extends BaseFormatter implements RSBFormatter {

  @Override
  public String info() {
	// Builds the descriptor markup listing the three inputs and their defaults, with the
	// formatter's own name in the title.
	return new StringBuilder().append("<rsb:info title='[rss:attr | ").append(StringUtils.nameOf(this)).append("(value[, ifequals][, ifnotequals])]'")
	.append(" desc='Compares the attribute value with the first parameter value and returns true (or ifequals) if they are equal and false (or ifnotequals) if they are not.'>")
	.append("<ns prefix=String         name=http://www.rssbus.com/formatters/string />")
	.append("<input name='value' desc='The string to compare with the attribute value.' required='true' />")
	.append("<input name='ifequals' desc='The optional value returned if the attribute value equals the value represented by the first parameter.' default= 'true' />")
	.append("<input name='ifnotequals' desc='The optional value returned if the attribute value does not equal the value represented by the first parameter.' default= 'false' />")
	.append("<output desc='The string true/false or equals/notequals as described.'/>")
	.append("</rsb:info>")
	.toString();
  }

  @Override
  public String format(String value, String[] args) throws RSBException {
	String ifequals = "true";
	String ifnotequals = "false";
	if (args.length < 1) {
	  throw new RSBException(StringUtils.nameOf(this), "You must set at least one parameter.");
	}
	if (args.length > 1) {
	  ifequals = args[1];
	}
	if (args.length > 2) {
	  ifnotequals = args[2];
	}

	// The comparison is case-sensitive String.equals. With args {"a", "yes"}, the value "a" yields
	// "yes", and "b" yields the default "false".
	return value.equals(args[0]) ? ifequals : ifnotequals;
  }
}
