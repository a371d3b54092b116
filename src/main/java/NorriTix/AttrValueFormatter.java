/*
 * Resolves an attribute reference to a single string, and raises an evaluation error when the
 * attribute is multi-valued or missing.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

class AttrValueFormatter implements RSBFormatter
{
    @Override
    public String format(String[] value, String[] args) throws RSBException
    {
        // More than one entry means the name refers to an array, so two values throw here rather
        // than returning the first.
        if (value.length > 1)
            throw ExceptionFactory.create("rsb:evaluation", "An array was accessed as a value. Use name# to get the count, or name#1 to reference a value.", new Object[0]);

        // An empty array and a null first entry both count as a missing attribute.
        if (value.length > 0 && value[0] != null)
            return value[0];
        else
            throw ExceptionFactory.create("rsb:evaluation", "The value of the attribute could not be accessed: The attribute does not exist.", new Object[0]);
    }

    @Override
    public String info()
    {
        return "<rsb:info title='[item.attr]' " +
            "descr='Gets the value of the attribute specified.'/>";
    }
}
