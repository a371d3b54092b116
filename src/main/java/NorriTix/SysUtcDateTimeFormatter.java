package NorriTix;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class SysUtcDateTimeFormatter extends BaseFormatter implements RSBFormatter {
    @Override
    public String info() {
        return "<rsb:info title='SYSUTCDATETIME()' desc=" +
            "'Returns the current system date and time as a UTC datetime " +
            "value. It is equal to GETUTCDATE.'>" +
            "<ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string />" +
            "<output desc='The current system date formatted as specified.' xs:type='datetime'/></rsb:info>";
    }

    /**
     * Rejects any argument. A new SimpleDateFormat is built on each call because instances are not
     * thread-safe. The formatter uses UTC, so the trailing Z adds the numeric offset
     * +0000.
     */
    @Override
    public String format(String[] args) throws RSBException {
        if (args.length != 0)
            throw ExceptionFactory.create(StringUtils.nameOf(this),
                "No parameters are accepted.");

        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat df =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(now);
    }
}
