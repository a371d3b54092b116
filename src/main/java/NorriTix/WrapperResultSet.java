package NorriTix;

import java.util.HashMap;

import rssbus.RSBException;

/**
 * Wraps a ResultSet2 and provides all the columns selected by the statement, including
 * the values of function calls that are read from their ResourceProvider.
 */
class WrapperResultSet extends AbstractResultSet implements IndexedItem
{
    /**
     * Initializes a new instance of the WrapperResultSet for the specified ResultSet2 and statement.
     */
    public WrapperResultSet(DateContext context, BaseStatement qry, ExecutionOptions resultSet)
    { 
        super(context, resultSet); 
        this.statement = qry;

        // With a null statement, tableRef and columns stay null, so initialize builds zero-length
        // accessor and mapping arrays.
        if (statement != null)
        {
            this.tableRef = qry.getTable();
            this.columns = qry.getColumns();
        }

        useLabel = false;
        // -1 is the position before the first row; the first successful next() moves it to 0.
        rowIndex = -1;
    }

    /**
     * Sets to the given AccessorFactory to use to initialize column value accessors.
     *
     */
    public void setAccessorFactory(AccessorFactory f)
    {
        accessorFactory = f;
    }

    /**
     * Sets the MetadataResolver used to look up column metadata.
     *
     */
    public void setMetadataResolver(MetadataResolver r)
    {
        metadataResolver = r;
    }

    /**
     * The QueryStatement being executed that's associated with this object.
     *
     */
    public void setStatement(QueryStatement s)
    {
        request = s;
    }

    /**
     * If true use the alias name of columns instead of the column name to match up
     * columns from the wrapped result set.
     */
    public void setUseLabel(boolean b)
    {
        useLabel = b;
    }

    /**
     * Initializes the column accessors and the column mappings.
     *
     */
    public void initialize()
        throws Exception
    {
        // The request has to exist before initAccessors runs, because binders and providers are
        // described against it.
        if (request == null)
            request = new QueryStatement(context, statement, this.resultSet.getColumns());

        request.attach(this);

        if (accessorFactory == null)
            accessorFactory = new AccessorFactory();

        // initAccessors has to run before buildColumnMappings, which reads providers[i] to decide
        // which columns are computed.
        initAccessors(columns);
        buildColumnMappings();
    }

    /**
     * The current row position in the result set.
     *
     */
    @Override
    public int getPosition()
    {
        return rowIndex;
    }

    /**
     * Moves the cursor to the previous row.
     *
     */
    @Override
    public boolean previous()
        throws Exception
    {
        if (this.closed)
            return false;

        try
        {
            // Binders opened for the current row's computed values are released before moving.
            // rowIndex changes only when the wrapped move succeeds.
            request.closeBinders();

            if (resultSet.previous())
                rowIndex--;
            else
                return false;
        }
        catch (Exception e)
        {
            throw new RSBException("WrapperResultSet", StringUtils.describe(e), e);
        }

        return true;
    }

    /**
     * Moves the cursor down one row from its current position.
     */
    @Override
    public boolean next()
        throws Exception
    {
        if (this.closed)
            return false;

        try
        {
            // must close any binders previously open on responses
            request.closeBinders();

            if (resultSet.next())
                rowIndex++;
            else
                return false;
        }
        catch (Exception e)
        {
            throw new RSBException("WrapperResultSet", StringUtils.describe(e), e);
        }

        return true;
    }

    /**
     * Moves the cursor to the given row number.
     *
     */
    @Override
    public boolean absolute(int index)
        throws Exception
    {
        if (closed)
            return false;

        try
        {
            // must close any binders previously open on responses
            request.closeBinders();

            // The position is set to the requested index as given, so it follows the wrapped
            // result set's numbering.
            if ( resultSet.absolute(index) )
                rowIndex = index;
            else
                return false;
        }
        catch (Exception e)
        {
            throw new RSBException("WrapperResultSet", StringUtils.describe(e), e);
        }

        return true;
    }

    /**
     * Closes the underlying result set and the current object.
     *
     */
    @Override
    public void close()
        throws Exception
    {
        // A second close does nothing. The binders are closed before the request reference is
        // dropped.
        if (!closed)
        {
            this.tableRef = null;
            columns = null;
            columnInfos = null;
            this.cachedValues = null;
            mappings = null;

            request.closeBinders();
            request = null;
            rowIndex = -1;

            super.close();
        }
    }

    /**
     * Returns the value of the specified column using its default data type.
     *
     *
     */
    @Override
    public Object getObject(int i)
        throws Exception
    {
        // -99 tells readValue to use the column's reported type, and -1 means no size is given.
        return readValue(i, -99, -1);
    }

    /**
     * Returns the value of the specified column as an Object.
     *
     * @param i the column index
     * @param type one of the Types integers representing the data type of the value to be returned
     *
     * @return the Object
     */
    @Override
    public Object getObjectAs(int i, int type)
        throws Exception
    {
        return readValue(i, type, -1);
    }

    //------------------------------------------------------------------------
    // private methods
    //------------------------------------------------------------------------

    /**
     * Init a column accessor for each column in the given selection columns.
     * If the column is a function call its ResourceProvider is kept for reading the value.
     *
     */
    private void initAccessors(ColumnDefList<BaseNamedItem> selectColumns)
        throws Exception
    {
        // A null selection list gives empty arrays and no columns.
        int columnCount = selectColumns == null ? 0 : selectColumns.size();

        columnInfos = new ColumnInfo[columnCount];
        providers = new ResourceProvider[columnCount];

        for (int i = 0; i < columnCount; i++)
        {
            BaseNamedItem item = selectColumns.get(i);
            ColumnInfo colInfo = null;

            TableRef colRef = item.getParent();
            String cat = colRef == null ? null : colRef.getTableName();

            if (item instanceof FunctionCall)
            {
                ResourceProvider r = accessorFactory.getProvider(item);

                // check if the function will be handling its own paging
                FunctionBinder binder = null;

                if (r instanceof FunctionProvider)
                    binder = ((FunctionProvider)r).getBinder(request);

                // A function whose binder does its own paging gets no provider here. Its value is
                // then read from the wrapped result set by alias, and its info comes from
                // resolveColumnInfo.
                if (binder == null || !binder.handlesPaging())
                {
                    colInfo = fromAccessor(i, cat, item, r);
                    providers[i] = r;
                }
            }
            else if (item instanceof NamedExpression)
            {
                // The provider may be null. The expression is then read from the wrapped result
                // set like a plain column.
                providers[i] = accessorFactory.getProvider(item);

                if (providers[i] != null)
                    colInfo = fromAccessor(i, cat, item, providers[i]);
            }

            if (colInfo == null)
                colInfo = resolveColumnInfo(i, cat, item);

            columnInfos[i] = colInfo;
        }
    }

    private Object readValue(int i, int type, int size)
        throws Exception
    {
        if (this.resultSet == null)
            return null;

        // An index of -1 means the value is computed by providers[i] instead of read from the
        // wrapped result set.
        int colIndex = mappings[i].index;
        if (colIndex > -1)
        {
            try
            {
                // With the default type, the value is read as the type in columnInfos so it
                // matches the reported metadata.
                if (type == -99)
                {
                    ColumnInfo info = columnInfos[i];
                    if (info != null)
                        return this.resultSet.getObjectAs(colIndex, info.getDataType());
                    else
                        return this.resultSet.getObject(colIndex);
                }
                else
                {
                    return this.resultSet.getObjectAs(colIndex, type);
                }
            }
            catch (Exception e)
            {
                throw new RSBException("WrapperResultSet", StringUtils.describe(e), e);
            }
        }
        else
        {
            ResourceProvider r = this.providers[i];
            Object scalar = null;

            if (r == null)
                throw new RSBException("WrapperResultSet", "Column " + mappings[i].label + " was not found in the result set.", (Exception) null);

            try
            {
                scalar = r.execute(request, this.resultSet);
            }
            catch (Exception e)
            {
                // report the error to the logger before rethrowing
                if (this.logger != null && this.logger != null)
                    this.logger.log(0, "", StringUtils.describe(e));

                throw new RSBException("WrapperResultSet", StringUtils.describe(e), e);
            }

            // With the default type, the computed value is returned unconverted.
            if (type == -99)
                return scalar;

            ResponseInfo info;

            try
            {
                info = r.describe(request);
            }
            catch (Exception e)
            {
                // report the error to the logger before rethrowing
                if (this.logger != null && this.logger != null)
                    this.logger.log(0, "", StringUtils.describe(e));

                throw new RSBException("WrapperResultSet", StringUtils.describe(e), e);
            }

            // Conversion is skipped when the requested type already equals the provider's
            // described type.
            if (type == info.dataType)
                return scalar;
            else
            {
                try
                {
                    // On a conversion failure null is returned only if
                    // ignoreConversionErrors(type) is true. Otherwise the original exception is
                    // rethrown unwrapped.
                    return request.getConverter().convert(scalar, type, size, null);
                }
                catch (Exception e)
                {
                    // if conversion errors are ignored for this type just return null
                    if (ignoreConversionErrors(type))
                    {
                        if (this.logger != null)
                            this.logger.log(0, "", StringUtils.describe(e));

                        return null;
                    }
                    else
                        throw e;
                }
            }
        }
    }

    /**
     * Maps each selected column to the index of the matching column in the wrapped result set.
     */
    private void buildColumnMappings()
        throws Exception
    {
        // With qualified names, keys take the form "table.column" so that same-named columns from
        // different tables stay apart.
        boolean bsc = statement != null && useQualifiedNames(statement);

        HashMap<String, Integer> data = null;

        if (this.resultSet != null)
        {
            try
            {
                ColumnInfo[] colInfo = this.resultSet.getColumns();
                if (colInfo != null && colInfo.length > 0)
                {
                    data = new HashMap<String, Integer>();
                    int i = 0;

                    for (ColumnInfo column : colInfo)
                    {
                        // The label is preferred over the column name, and keys are lowercased so
                        // matching ignores case.
                        String name =
                            column.getAlias() != null ? column.getAlias().toLowerCase() :
                            column.getRemarks().toLowerCase();

                        // for these cases the name will/could be duplicated
                        if (bsc)
                        {
                            String tn = column.getBaseTableName();

                            // some drivers may not return a table name
                            if (StringUtils.isNullOrEmpty(tn) && tableRef != null)
                                tn = tableRef.getTableName();

                            String fullName = StringUtils.isNullOrEmpty(tn) ? name : tn.toLowerCase() + "." + name;
                            // On duplicate keys the first column wins. For example, two "id"
                            // columns from orders and items become "orders.id" and "items.id", but
                            // two unqualified "id" keys keep only the first position.
                            if (!data.containsKey(fullName))
                                data.put(fullName, i);
                            // also under the alias the query names the column's table by
                            String ref = column.getTableName();
                            if (!StringUtils.isNullOrEmpty(ref) && !data.containsKey(ref.toLowerCase() + "." + name))
                                data.put(ref.toLowerCase() + "." + name, i);
                        }
                        else if (!data.containsKey(name))
                            data.put(name, i);

                        // The counter advances for every column, skipped duplicates included, so
                        // stored positions stay aligned with the wrapped column array.
                        i++;
                    }
                }
            }
            catch (Exception e)
            {
                throw new RSBException("WrapperResultSet", StringUtils.describe(e), e);
            }
        }

        TableRef colRef = tableRef;
        int columnCount = (columns == null) ? 0 : columns.size();

        mappings = new ColumnMapping[columnCount];

        for (int i = 0; i < columnCount; i++)
        {
            BaseNamedItem item = columns.get(i);
            String columnName = item.getName();

            // Computed columns are given -1 so that readValue calls their provider.
            if (this.providers[i] != null)
            {
                mappings[i] = new ColumnMapping(-1, columnName);
                continue;
            }

            Object index = null;

            if (data != null)
            {
                if (item instanceof AliasedExpr)
                {
                    // useLabel decides whether the alias or the source name is matched against the
                    // wrapped columns.
                    String name = (useLabel) ? item.getAlias() : item.getName();

                    // before checking to see if the alias matches a source column name
                    // check to see if it's the alias of a fully qualified column name
                    if (bsc)
                    {
                        TableRef cr = item.getParent();

                        // The item's own table is preferred, and the statement's table is the
                        // fallback.
                        cr = (cr == null) ? colRef : cr;

                        if (cr != null)
                        {
                            // some drivers may not return a table name
                            String tname = cr.getTableName();

                            if (!StringUtils.isNullOrEmpty(tname))
                                name = tname.toLowerCase() + "." + name;
                        }
                    }

                    if (name != null)
                        index = data.get( name.toLowerCase() );
                }
                else if (item instanceof FunctionCall)
                {
                    String key = item.getAlias();

                    if (bsc)
                    {
                        if (colRef != null)
                        {
                            String tname = colRef.getTableName();

                            if (!StringUtils.isNullOrEmpty(tname))
                                key = tname.toLowerCase() + "." + key;
                        }
                    }

                    index = data.get( key.toLowerCase() );
                }
                else
                {
                    TableRef cr = item.getParent();
                    cr = (cr == null) ? colRef : cr;

                    String config = item.getAlias();

                    // With no alias the label comes from metadataResolver, so the resolver must be
                    // set before initialize for such columns.
                    if (config == null)
                    {
                        ColumnInfo colInfo = metadataResolver.resolve(cr, item);
                        config = colInfo.getAlias();
                    }

                    if (bsc)
                    {
                        // some drivers may not return a table name
                        String tname = cr.getTableName();

                        if (!StringUtils.isNullOrEmpty(tname))
                            config = tname.toLowerCase() + "." + config;
                    }

                    index = data.get(config.toLowerCase());
                }
            }

            // A column with no matching wrapped column keeps -1.
            int pos = -1;

            if (index != null)
                pos = ((Integer)index).intValue();

            mappings[i] = new ColumnMapping(pos, columnName);
        }
    }

    private ColumnInfo resolveColumnInfo(int i, String cat, BaseNamedItem item)
        throws Exception
    {
        // Resolution is tried unqualified first, then against the statement's table.
        ColumnInfo info = metadataResolver.resolve(null, item);
        if (info == null)
        {
            TableRef colRef = tableRef;
            info = metadataResolver.resolve(colRef, item);
        }

        // For AliasedExpr the name is the source name. For other items the alias serves as both
        // name and label.
        String name = (item instanceof AliasedExpr) ? item.getName() : item.getAlias();
        String langName = item.getAlias();

        // The names are taken from metadata only when the item supplies neither.
        if (name == null && langName == null && info != null)
        {
            name = info.getRemarks();
            langName = info.getAlias();
        }

        ColumnInfo col = null;

        if (info != null)
        {
            // with qualified names the column is reported as nullable and not as a key
            if (useQualifiedNames(statement))
            {
                col = new ColumnFilter(i, info.getCatalog(), info.getSchema(), info.getTableName(), cat, name, langName,
                        info.getDataType(), info.getSubType(), info.getDecimalDigits(), info.getPrecision(), info.getNullable(), info.isUnsigned(),
                        info.isCaseSensitive(), info.isDefinitelyWritable(), true, info.isSelectable(),
                        false, false, info.getDescription(), info.getDefaultValue(), ColumnFilter.properties(info));
            }
            else
            {
                col = new ColumnFilter(i, info.getCatalog(), info.getSchema(), info.getTableName(), cat, name, langName,
                        info.getDataType(), info.getSubType(), info.getDecimalDigits(), info.getPrecision(), info.getNullable(), info.isUnsigned(),
                        info.isCaseSensitive(), info.isDefinitelyWritable(), info.isWritable(), info.isSelectable(),
                        info.isSigned(), info.isUnique(), info.getDescription(), info.getDefaultValue(), ColumnFilter.properties(info));
            }
        }

        // Null is returned when metadata could not be resolved.
        return col;
    }

    private ColumnInfo fromAccessor(int i, String cat, BaseNamedItem item, ResourceProvider r)
        throws Exception
    {
        ResponseInfo data = r.describe(request);

        // A computed column reports its alias as both name and label. It is nullable, selectable,
        // not read-only, not a key, has no table, and ignores cat.
        return new ColumnFilter(i, "", "", null, null, item.getAlias(), item.getAlias(), data.dataType, 0, data.columnSize,
                                    data.precision, data.scale, false, false, false, true, true, false, false, null, null, null);
    }

    /**
     * Whether a metadata resolver is set.
     */
    public boolean hasMetadataResolver()
    {
        return metadataResolver != null;
    }

    /**
     * Whether the statement reads more than one table, so that its columns are told apart by
     * their table.
     */
    private static boolean useQualifiedNames(BaseStatement statement)
    {
        return statement instanceof SelectListSource
            && (((SelectListSource) statement).getTables().size() > 1 || !((SelectListSource) statement).getJoins().isEmpty());
    }

    //------------------------------------------------------------------------
    // instance variables
    //------------------------------------------------------------------------
    private BaseStatement statement;
    private TableRef tableRef;
    private ColumnDefList<BaseNamedItem> columns;

    private AccessorFactory accessorFactory;
    private MetadataResolver metadataResolver;

    /**
     * Parallel to columns: entry i holds the wrapped position of selected column i.
     */
    private ColumnMapping[] mappings;
    /**
     * Parallel to columns: a non-null entry marks a column computed by that provider.
     */
    private ResourceProvider[] providers;

    private QueryStatement request;

    private boolean useLabel;

    private int rowIndex;

    //------------------------------------------------------------------------
    // private class definitions
    //------------------------------------------------------------------------

    /**
     * Holds the index of a selected column in the wrapped result set and its name.
     */
    private class ColumnMapping
    {
        //--------------------------------------------------------------------
        // public instance variables

        public final int index;
        public final String label;

        //--------------------------------------------------------------------
        // public constructor

        public ColumnMapping(int index, String label)
        {
            this.index = index;
            this.label = label;
        }
    }
}
