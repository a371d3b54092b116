/*
 * Returns whatever the shared SimpleDataSet helper formats for an empty name and no arguments, and
 * info supplies the formatter's description; it takes no parameters.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class CurrentTimestampFormatter extends BaseFormatter implements RSBFormatter {

	private final static SimpleDataSet helper = new SimpleDataSet();

	@Override
	public String info() {
		return "<rsb:info title='CURRENT_TIMESTAMP()' desc='Returns the current time stamp of the database system as a datetime value. This value is equal to GETDATE and SYSDATETIME.'><ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string /><output desc='Returns the current system time stamp as a datetime value.' xs:type='datetime'/></rsb:info>";
	}

	@Override
	public String format(String[] args) throws RSBException {
		// Any argument at all is rejected, so only a bare call reaches the helper.
		if (args.length > 0) {
			throw ExceptionFactory.create(StringUtils.nameOf(this),
					"No parameters are accepted.", new Object[] {});
		}

		return helper.format("", new String[0]);
	}

}
