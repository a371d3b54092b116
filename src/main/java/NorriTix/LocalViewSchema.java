/*
 * Serves user-defined views kept in a definition source as name and query pairs. getInstance keeps
 * one instance per connection cache. The first call that needs views reads every pair into two
 * parallel arrays, and each view's columns are found once by running its query and cached at the
 * same index. rewriteNestedQuery swaps a reference to a view for its parsed select. Create, alter
 * and drop rewrite the whole source, then clear the arrays and the cache so the next call reads
 * the source again.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;

import rssbus.RSBException;

class LocalViewSchema extends SchemaProvider implements Releasable {
  /**
   * Operation codes for applyViewChange; each one picks which existence check runs and how the
   * view is written back.
   */
  private static final int OP_CREATE = 0;
  private static final int OP_ALTER = 1;
  private static final int OP_DROP = 2;
  
  private String schemaName;
  private boolean viewsEnabled;
  private ProviderConnection connection;
  private String viewsSource;
  /**
   * Parallel to viewQueries by index; null means the source has not been read since construction
   * or since the last change.
   */
  private String[] viewNames;
  private String[] viewQueries;
  /**
   * One entry per view, at the same index as viewNames; an entry stays null until that view's
   * columns are first asked for.
   */
  private ColumnInfo[][] columnCache;
  
  public static LocalViewSchema getInstance(ProviderConnection connection, String defViewSource) {
    ObjectCache conn2 = connection.getCache();
    // The instance is stored under a fixed key, so every call on the same connection gets the
    // first instance and its defViewSource; a source passed on a later call is not used.
    LocalViewSchema res = (LocalViewSchema)conn2.get("JSONViewsInstance");
    if (res != null) {
      return res; 
    }
    
    res = new LocalViewSchema(connection, defViewSource);
    conn2.put("JSONViewsInstance", res);
    
    return res;
  }
  
  /**
   * Constructor with connection properties and the source of the view definitions.
   */
  public LocalViewSchema(ProviderConnection connection, String defViewSource) {
    this.connection = connection;
    this.viewsSource = defViewSource;
    
    // Fixed at construction: a null or empty source turns views off, and ensureLoaded then yields
    // empty arrays.
    if (!StringUtils.isNullOrEmpty(viewsSource)) {
      viewsEnabled = true;
    }
    else {
      viewsEnabled = false;
    }
  }
  
  @Override
  public void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
  }
  
  /**
   * The columns of the view the table names, or null when it names no view.
   */
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    return getViewColumns(catalog, schema, table);
  }

  @Override
  public String[] getViewNames(String schemaName) throws Exception {
    ensureLoaded();
    return viewNames;
  }

  @Override
  public ColumnInfo[] getViewColumns(String quoteChar, String catalog, String viewName) throws Exception {
    ensureLoaded();
    
    if (StringUtils.isNullOrEmpty(viewName)) {
      return null; 
    }
    
    // The catalog argument must name the schema set through setSchemaName, or no columns are
    // returned.
    if (!StringUtils.namesMatch(catalog, schemaName)) {
      return null;
    }
    
    int index = StringUtils.indexOfIgnoreCase(viewNames, viewName);
    if (index < 0) {
      return null;
    }
    
    if (columnCache == null) {
      columnCache = new ColumnInfo[viewNames.length][];
    }
    
    // Columns are built once per view with the arguments of that first call; later calls get the
    // cached array whatever names they pass.
    ColumnInfo[] cols2 = columnCache[index];
    if (cols2 == null) {
      ColumnInfo[] cols1 = loadColumns(viewQueries[index]);
      cols2 = new ColumnInfo[cols1.length];
      
      // The CaseSensitive connection property defaults to false; when it is set, the names and
      // each column name are normalized before use.
      boolean isCaseSensitive = connection.getBoolean("CaseSensitive", false);
      if (isCaseSensitive) {
        quoteChar = StringUtils.normalizeName(quoteChar);
        catalog = StringUtils.normalizeName(catalog);
        viewName = StringUtils.normalizeName(viewName);
      }
      
      for (int i = 0; i < cols1.length; i++) {
        ColumnInfo col1 = cols1[i];
        String tmpColName = col1.getRemarks();
        if (isCaseSensitive) {
          tmpColName = StringUtils.normalizeName(tmpColName);
        }
        
        // The view name fills both table-name arguments and the source column's remarks fill both
        // column-name arguments, with i as the position.
        cols2[i] = ColumnFilter.derive(i, quoteChar, catalog, viewName, viewName, tmpColName, tmpColName, col1);
      }
      
      columnCache[index] = cols2;
    }
    
    return cols2;
  }
  
  @Override
  public TableRef rewriteNestedQuery(TableRef ref, boolean ignoreCatalog) throws Exception {
    ensureLoaded();
    
    // Unless ignoreCatalog is set, a reference in another schema is returned unchanged.
    if (!ignoreCatalog && !StringUtils.namesMatch(ref.getSchema(), schemaName)) {
      return ref; 
    }
    
    int index = StringUtils.indexOfIgnoreCase(viewNames, ref.getTableName());
    if (index < 0) {
      return ref; 
    }
    
    // The query is parsed on each call, not cached. A reference to view Sales becomes table
    // NESTED_QUERYSales carrying the view's select, and it keeps the reference's alias, join and
    // position.
    QueryRequest request = parseViewQuery(viewQueries[index]);
    return new TableRef(ref.getCatalog(), ref.getSchema(), 
        "NESTED_QUERY" + ref.getTableName(), ref.getAlias(), ref.getDatabase(), 
        ref.getServer(), request.getSelect(), ref.getJoin(), ref.getPosition());
  }
  
  @Override
  public boolean isViewsEnabled() {
    return viewsEnabled;
  }
  
  @Override
  public void createView(String viewName, KeyMaterial def) throws Exception {
    applyViewChange(OP_CREATE, viewName, def);
  }

  @Override
  public void alterView(String viewName, KeyMaterial def) throws Exception {
    applyViewChange(OP_ALTER, viewName, def);
  }

  @Override
  public void dropView(String viewName) throws Exception {
    applyViewChange(OP_DROP, viewName, null);
  }
  
  @Override
  public void close() throws Exception {
  }
  
  //////////////////////////////////////////////////////////////////////////////////////
  
  private ColumnInfo[] loadColumns(String queryText) throws Exception {
    ExecutionOptions rs = null;
    LocalViewStatement statement = null;
    
    // Parsing rejects a null, unparsable or non-select query before anything runs.
    QueryRequest query = parseViewQuery(queryText);
    
    List objList = new ArrayList();
    objList.add(this);
    
    // This schema is passed so the checker can see references to the loaded views; a view built on
    // another view is refused.
    ViewReferenceChecker anal = new ViewReferenceChecker(true, true);
    anal.check(objList, query);
    if (anal.hasNestedView()) {
      throw ExceptionFactory.create("CustomizedSchemaDataContext", 
          "The \"{0}\" is invalid user defined view's query. " + 
          "The query contains other used defined view.", 
          new Object[] {queryText});
    }
    
    try {
      statement = new LocalViewStatement();
      statement.setConnection(connection);
      statement.setQuery(query);
      
      statement.setResultType(1);
      
      statement.prepare();
      statement.setQueryMode(2);
      
      rs = statement.executeQuery(new ParameterList());
      // The columns come from the executed result, so finding a view's columns runs its query.
      return rs.getColumns();
    }
    catch (RSBException ex) {
      throw new RSBException("CustomizedSchemaDataContext", 
          "Retrieving view columns failed. " + StringUtils.describe(ex), ex);
    }
    finally {
      if (rs != null) {
        rs.close();
      }
      
      if (statement != null) {
        statement.close();
      }
    }
  }
  
  private void ensureLoaded() throws Exception {
    // Reads only while unloaded. Pairs keep the source order, and a disabled source gives empty
    // arrays, so later lookups see no views.
    if (viewNames == null) {
      if (!StringUtils.isNullOrEmpty(viewsSource)) {
        ViewDefinitionReader reader = new ViewDefinitionReader(viewsSource, connection.getLogger());
        reader.open();
        
        List nameList = new ArrayList();
        List queryList = new ArrayList();
        while (reader.next()) {
          nameList.add(reader.getName());
          queryList.add(reader.getQuery());
        }
        
        viewNames = (String[])nameList.toArray(new String[0]);
        viewQueries = (String[])queryList.toArray(new String[0]);
      }
      else {
        viewNames = new String[0];
        viewQueries = new String[0];
      }
    }
  }
  
  private QueryRequest parseViewQuery(String viewQuery) throws Exception {
    if (viewQuery == null) {
      throw ExceptionFactory.create("ViewDefinition", 
          "The defined query is null.", 
          new Object[0]); 
    }
    
    QueryRequest query;
    try {
      query = QueryRequest.parse(viewQuery);
    } catch (Exception error) {
      throw ExceptionFactory.create("ViewDefinition", "Invalid view query. " + 
          "Query:{0}, Error:{1}", 
          new Object[] {viewQuery, StringUtils.describe(error)});
    }
    
    if (query.getSelect() == null) {
      throw ExceptionFactory.create("ViewDefinition", 
          "The view query must be a select query. Query:{0}.", 
          new Object[] { query.getText() });
    }
    
    return query;
  }
  
  // Writes all view definitions back with the requested change applied.
  private void applyViewChange(int op, String viewName, KeyMaterial def) throws Exception {
    ensureLoaded();
    
    int viewIndex = indexOfView(viewName);
    // Create needs the view to be absent; alter and drop need it to be present.
    if (op == OP_CREATE) {
      if (viewIndex != -1) {
        throw ExceptionFactory.create("CustomizedSchemaDataContext", 
            "CREATE LOCAL VIEW failed. The local view already exists. View: {0}", 
            new Object[] {viewName});
      }
    }
    else if (op == OP_ALTER) {
      if (viewIndex == -1) {
        throw ExceptionFactory.create("CustomizedSchemaDataContext", 
            "ALTER LOCAL VIEW failed. The local view does not exist. View: {0}", 
            new Object[] {viewName});
      }
    }
    else if (op == OP_DROP) {
      if (viewIndex == -1) {
        throw ExceptionFactory.create("CustomizedSchemaDataContext", 
            "DROP LOCAL VIEW failed. The local view does not exist. View: {0}", 
            new Object[] {viewName});
      }
    }
    
    UserDefinedViewWriter writer = null;
    try {
      String newQuery = null;
      // dropView passes null, so no SQL is built for a drop.
      if (def != null) {
        SqlBuilder builder = SqlBuilder.create();
        newQuery = builder.append(def).getSql();
      }
      
      writer = new UserDefinedViewWriter(viewsSource, connection.getLogger());
      writer.start();
      // Every view is written back in order: the altered one with its new SQL in place, the
      // dropped one left out, and a created one added at the end. With views A, B and C, dropping
      // B writes A and C, while creating D writes A, B, C and D.
      for (int i = 0; i < viewNames.length; i++) {
        if (viewIndex == i) {
          if (op != OP_ALTER) {
            continue;
          }
          
          writer.appendQuery(viewNames[i], newQuery);
        }
        else {
          writer.appendQuery(viewNames[i], viewQueries[i]);
        }
      }
      
      if (op == OP_CREATE) {
        writer.appendQuery(viewName, newQuery);
      }
    }
    finally {
      // finish runs even when an append fails.
      if (writer != null) {
        writer.finish();
      }
    }
    
    // Only reached when the write succeeded; after a failure the loaded arrays are kept.
    invalidateCache();
  }
  
  private int indexOfView(String viewName) {
    if (viewNames != null) {
      for (int i = 0; i < viewNames.length; i++) {
        if (StringUtils.namesMatch(viewName, viewNames[i])) {
          return i;
        }
      }
    }
    
    return -1;
  }
  
  private void invalidateCache() {
    // Clearing all three makes ensureLoaded reread the source and forces the columns to be
    // rebuilt.
    viewNames = null;
    viewQueries = null;
    columnCache = null;
  }
}
