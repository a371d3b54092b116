/*
 * Formatter that returns the attribute value with its leading and trailing white space removed.
 * info describes it in markup whose title is built from this class's name.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class TrimFormatter extends BaseFormatter implements RSBFormatter
{
    public String info()
    {
        StringBuilder sb=new StringBuilder();
        sb.append("<rsb:info title='[rss:attr | ");
        sb.append(StringUtils.nameOf(this));
        sb.append("()]' desc='Trims leading and trailing white space from an attribute.'>");
        sb.append("<ns prefix=String         name=http://www.rssbus.com/formatters/string />");
        sb.append("<output desc='The trimmed string.'/>");
        sb.append("</rsb:info>");
        return sb.toString();
    }

    @Override
    public String format(String id, String[] args)
        throws RSBException
    {
        // Other arguments are ignored; String.trim removes characters up to U+0020 at both ends.
        return id.trim();
    }

}
