/*
 * Formatter that returns the next Snowflake id as a decimal string; info describes its usage and
 * the optional data-center and worker id inputs.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class SnowflakeIdFormatter extends BaseFormatter implements RSBFormatter {
    @Override
    public String info() {
        return "<rsb:info title='[rss:attr | snowflake([dataCenterId][,workerId])]' desc='Get next Snowflake unique Id.'>" +
               "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />" +
               "<input name='dataCenterId' desc='The Data Center Id.' def='0' />" +
               "<input name='workerId' desc='The Worker Id.' def='0' />" +
               "<output desc='The next Snowflake unique Id.'/>" +
               "</rsb:info>";
    }

    @Override
    public String format(String prefix, String[] parameters) throws RSBException {
        int dataCenterId = 0;
        int workerId = 0;

        // Missing parameters keep 0, and each given one is parsed with 0 as toInt's default; a
        // third or later parameter is ignored, e.g. ["3"] gives data center 3 and worker 0.
        if (parameters != null) {
            if (parameters.length > 0) {
                dataCenterId = StringUtils.toInt(parameters[0], dataCenterId);
            }

            if (parameters.length > 1) {
                workerId = StringUtils.toInt(parameters[1], workerId);
            }
        }

        return String.valueOf(StringUtils.nextSnowflakeId(dataCenterId, workerId));
    }
}
