/*
 * A BaseNode given an optional column source and a null second argument.
 */
package NorriTix;

public class DefaultEventTarget extends BaseNode
{
    public DefaultEventTarget()
    {
        this(null);
    }

    public DefaultEventTarget(ColumnSource dataSource)
    {
        super(dataSource, null);
    }
}
