/*
 * Handles the Count_Distinct normalization rule: for each accepted statement it casts the
 * statement to KeyMaterial and runs a new DistinctCollector over it with the schema source,
 * sharing the caller's exception list.
 */
package NorriTix;

import java.util.List;

final class CountDistinctOperation extends ExpressionHandler
{
    private List<Exception> exceptions;

    public CountDistinctOperation(SchemaProvider source,
        List<Exception> exceptions)
    {
        super(NormalizationRule.Count_Distinct, source);
        this.exceptions = exceptions;
    }

    @Override
    protected void apply(BaseStatement statement)
    {
        DistinctCollector countDistincts = new DistinctCollector(
            null, exceptions);
        countDistincts.collect((KeyMaterial)statement, source);
    }

    @Override
    protected boolean accepts(BaseStatement statement)
    {
        return isValidNode(statement);
    }
}
