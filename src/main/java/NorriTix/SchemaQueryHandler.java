/*
 * Answers schema-only queries itself when the provider lacks support for them, and otherwise
 * defers to the base command. For such a query on a named table it fetches the columns, leaving
 * out hidden, system, computed and deprecated ones, and builds a select list. It returns a
 * SchemaResultSet keyed by the lowercased table name. createStatement prepares the request on the
 * connection and runs it with the page size.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;

class SchemaQueryHandler extends QueryCommandBase
{
    @Override
    protected void initialize() throws Exception
    {
        super.initialize();
    }

    @Override
    protected ExecutionOptions buildResult() throws Exception
    {
        // Schema-only queries are answered here when the provider
        // does not support them itself
        if (QueryHelper.isSchemaOnly(query) &&
            !provider.getBooleanOption(MetadataOption.SupportSchemaOnlyQuery, false))
        {
            QueryRequest request = this.request;
            TableRef tag = getTableRef();
            Hashtable table = new Hashtable();

            if (tag != null && tag.getTableName() != null)
            {
                SchemaOptions props = new SchemaOptions();
                props.includeHidden = false;
                props.includeSystem = false;
                props.includeComputed = false;
                props.includeDeprecated = false;

                ColumnInfo[] schema = provider.getColumns(tag.getCatalog(),
                    tag.getSchema(), tag.getTableName(), props);

                ColumnDefList idx = new ColumnDefList();
                // Only columns reporting isSigned contribute, each as an aliased expression over
                // its remarks text; with none, the original request and an empty schema table are
                // used.
                for (int i = 0; i < schema.length; i++)
                    if (schema[i].isSigned() )
                        idx.add(new AliasedExpr(schema[i].getRemarks()));

                // Only make the custom request if properly populated.
                if (idx.size() > 0)
                {
                    SelectListSource replacement = new SelectListSource(null);
                    replacement.setColumns(idx);
                    replacement.setFrom(tag);

                    request = new QueryRequest(null, replacement, OperationType.SELECT);
                    table.put(tag.getTableName().toLowerCase(),
                        new ResultCollector(schema));
                }
            }

            SchemaResultSet results = new SchemaResultSet(
                provider, request.getQuery(), new ArrayList());
            results.setSchemas(table);

            return results;
        }

        // For the default path, build the statement and exec the query: procedure calls, constant
        // queries and aggregates through the command's paths, other queries in createStatement
        return super.buildResult();
    }

    /**
     * Does nothing; a request passed here is ignored.
     */
    @Override
    public void execute(QueryRequest request) throws Exception {}

    @Override
    protected ExecutionOptions createStatement() throws Exception
    {
        DbConnection conn = getConnection();
        SequencedItem op = new SequencedItem(
            request, getParameters(), null, null);
        int size = getPageSize();

        // The prepared statement id is kept in the statementId field before the query runs with
        // fetchOptions and the page size.
        statementId =
            conn.prepare(op);

        return conn.executeQuery(statementId, fetchOptions, size);
    }
}
