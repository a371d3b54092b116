/*
 * Supplies only the description markup for GETUTCDATE(). The value itself comes from the inherited
 * SysUtcDateTimeFormatter, so both return the same timestamp.
 */
package NorriTix;

import rssbus.RSBFormatter;

public class GetUtcDateFormatter extends SysUtcDateTimeFormatter implements RSBFormatter {
	
	@Override
	public String info() {
	return "<rsb:info title='GETUTCDATE()' desc='Returns the current time stamp of the database system formatted as a UTC datetime value. This value is equal to SYSUTCDATETIME.'>"
		+ "<ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string />"
		+ "<output desc='The current time stamp of the database system formatted as a UTC datetime value.' xs:type='datetime'/>"
		+ "</rsb:info>";
	}
	
}
