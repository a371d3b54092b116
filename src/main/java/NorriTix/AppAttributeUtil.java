package NorriTix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Enumeration;
import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Reads attribute strings such as connection strings.
 */
public class AppAttributeUtil {
  /**
   * Records a statement the connection ran in its log (ProviderConnection.isAuditEnabled): its
   * text, the fetch mode, the rows it affected and what the audit adds.
   */
  public static void recordExecution(ProviderConnection connection, QueryRequest request, int fetchMode, long affected, String auditInfo) {
    connection.logMessage("Executed: " + request.getText() + " (fetch mode " + fetchMode + ", " + affected + " rows)"
        + (StringUtils.isNullOrEmpty(auditInfo) ? "" : " " + auditInfo), 2, "EXEC", "Audit");
  }

  /**
   * Parses "name=value;name2=value2". In a name "==" stands for '='. A value may be quoted with '
   * or ", a doubled quote standing for one; a value in braces keeps its braces and may hold ';'.
   * Empty parts are skipped, and a part without '=' has the empty value. This is the inverse of
   * CookieBuilder.
   */
  public static Hashtable parseAttributes(String text) {
    Hashtable<String, String> attrs = new Hashtable<String, String>();
    int i = 0;
    int n = text.length();
    while (i < n) {
      StringBuilder name = new StringBuilder();
      while (i < n && text.charAt(i) != ';') {
        char c = text.charAt(i);
        if (c == '=') {
          if (i + 1 < n && text.charAt(i + 1) == '=') {
            name.append('=');
            i += 2;
            continue;
          }
          break;
        }
        name.append(c);
        i++;
      }
      StringBuilder value = new StringBuilder();
      if (i < n && text.charAt(i) == '=') {
        i++;
        while (i < n && Character.isWhitespace(text.charAt(i))) {
          i++;
        }
        char open = i < n ? text.charAt(i) : 0;
        if (open == '\'' || open == '"') {
          i++;
          while (i < n) {
            char c = text.charAt(i++);
            if (c == open) {
              if (i < n && text.charAt(i) == open) {
                value.append(open);
                i++;
                continue;
              }
              break;
            }
            value.append(c);
          }
          while (i < n && text.charAt(i) != ';') {
            i++;
          }
        } else {
          int depth = 0;
          while (i < n && (depth > 0 || text.charAt(i) != ';')) {
            char c = text.charAt(i++);
            if (c == '{') {
              depth++;
            } else if (c == '}' && depth > 0) {
              depth--;
            }
            value.append(c);
          }
        }
      }
      i++;
      if (name.toString().trim().length() > 0) {
        attrs.put(name.toString(), value.toString());
      }
    }
    return attrs;
  }

  /**
   * Sets on the item each connection property it does not have, under the property's name.
   */
  public static void applyAttributes(RSBItem item, ConnectionProperties connection) throws RSBException {
    for (String name : connection.getPropertyNames()) {
      String value = connection.get(name);
      if (value != null && item.getAttrCount(name) == 0) {
        item.setAttr(name, value);
      }
    }
  }

  /**
   * The attributes a table's schema file sets at its top (JSONPath, XPath, URI and the like),
   * lowercased, and those of its info element; the file is TableName.rsd in Location. Without
   * the file, null, or with required an error.
   */
  public static ItemKey getTableAttributes(RSBContext context, String tableName, boolean required) throws RSBException {
    ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
    String location = connection == null ? null : connection.getLocation();
    File file = StringUtils.isNullOrEmpty(location) || StringUtils.isNullOrEmpty(tableName) ? null : new File(location, tableName + ".rsd");
    if (file == null || !file.isFile()) {
      if (required) {
        throw new RSBException("TableNotFound", "The table '" + tableName + "' has no schema file in the Location.");
      }
      return null;
    }
    RsbScriptBuilder script = new RsbScriptBuilder(file.getPath());
    script.parseScript();
    ArrayList<String> values = new ArrayList<String>();
    collectSets(script.scriptNode, values);
    OperationDescriptor info = script.getInfo();
    if (info != null && info.getInfoAttr("other:uri") != null) {
      values.add("other:uri=" + info.getInfoAttr("other:uri"));
    }
    return new ItemKey(connection.getCatalog(), connection.getSchema(), tableName, "TABLE", null, null, false, values);
  }

  private static void collectSets(ScriptNode node, ArrayList<String> values) {
    for (Enumeration e = node.getChildren().elements(); e.hasMoreElements();) {
      ScriptNode child = (ScriptNode) e.nextElement();
      String name = child.getLocalName() == null ? "" : child.getLocalName().toLowerCase();
      if (name.equals("set") && child.getAttribute("attr") != null && child.getAttribute("item") == null) {
        String value = StringUtils.defaultIfEmpty(child.getAttribute("value"), "").replace("\\[", "[").replace("\\]", "]");
        values.add(child.getAttribute("attr").toLowerCase() + "=" + value);
      } else if (name.equals("script") && child.getAttribute("method") == null || child.getLocalName() == null) {
        collectSets(child, values);
      }
    }
  }

  /**
   * False once the work the context runs for is cancelled.
   */
  public static boolean isActive(RSBContext context) {
    rssbus.RSBCancellation cancellation = (rssbus.RSBCancellation) context.getObject("cancellation");
    return cancellation == null || !cancellation.isCancelled();
  }

  /**
   * The key a paged read keeps its iterator under: the same query on the same document gives the
   * same key.
   */
  public static String getCacheKey(RSBContext context, RSBItem item) throws RSBException {
    QueryRequest query = (QueryRequest) context.getObject("query");
    return (query == null ? "" : query.getText()) + "|" + StringUtils.defaultIfEmpty(item.getAttr("uri"), "") + "|"
        + StringUtils.defaultIfEmpty(item.getAttr("jsonpath"), StringUtils.defaultIfEmpty(item.getAttr("xpath"), ""));
  }

  /**
   * A script file by name: as given, or in Location; a .rsb name that is not there is looked up
   * as the .rsd schema file of the same name.
   */
  static File findScript(RSBContext context, String name) {
    ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
    String location = connection == null ? null : connection.getLocation();
    File f = new File(name);
    if (!f.isFile() && location != null) {
      f = new File(location, name);
    }
    if (!f.isFile() && name.toLowerCase().endsWith(".rsb")) {
      return findScript(context, name.substring(0, name.length() - 4) + ".rsd");
    }
    return f;
  }

  /**
   * The items a script gives for the input: with the input's @info, one item a column or input
   * of its info (info:name, info:type output or input, columnname, datatypename and the entry's
   * own attributes such as other:xPath); otherwise the items the script pushes.
   */
  public static RSBItem[] getFeed(RSBContext context, String name, RSBItem input) throws RSBException {
    File file = findScript(context, name);
    RsbScriptBuilder script = new RsbScriptBuilder(file.getPath());
    script.parseScript();
    ArrayList<RSBItem> items = new ArrayList<RSBItem>();
    if (input.getAttrCount("@info") > 0) {
      OperationDescriptor info = script.getInfo();
      for (String kind : new String[] { "attr", "input" }) {
        for (AttributeSet entry : info == null ? new java.util.Vector<AttributeSet>() : info.getEntries(kind)) {
          RSBItem item = ItemFactory.create();
          for (String attr : entry.getNames()) {
            item.setAttr(attr, entry.getAttr(attr));
          }
          item.setAttr("info:name", entry.getName());
          item.setAttr("info:type", kind.equals("attr") ? "output" : kind);
          item.setAttr("columnname", entry.getName());
          item.setAttr("datatypename", entry.getAttr("type"));
          items.add(item);
        }
      }
      return items.toArray(new RSBItem[0]);
    }
    ConnectionContext run = new ConnectionContext((c, pushed) -> items.add(new ItemImpl(pushed)));
    for (String objectName : context.getObjectNames()) {
      run.setObject(objectName, context.getObject(objectName));
    }
    ItemSource from = ((ItemImpl) input).getSource();
    for (String attr : from.getNames()) {
      run.getItem("_input").setValues(attr, new ArrayList<String>(from.getValues(attr)));
    }
    script.execute(run);
    return items.toArray(new RSBItem[0]);
  }

  /**
   * The columns a table's schema file describes (without one, those the provider lists), each
   * with its name as remarks and source name, read-only (isDefinitelyWritable) and key (isSigned)
   * as the engine's columns have them, its type and the attributes of its info entry (other:xPath and
   * the like) as properties.
   */
  public static ColumnInfo[] getColumns(ConnectionProperties connection, String catalog, String schema, String table) throws RSBException {
    RSBContext context = new RSBContext();
    context.setObject("connection", connection);
    RSBItem input = ItemFactory.create();
    input.setAttr("@info", "");
    ArrayList<RSBItem> entries = new ArrayList<RSBItem>();
    if (findScript(context, table + ".rsd").isFile()) {
      entries.addAll(java.util.Arrays.asList(getFeed(context, table + ".rsd", input)));
    } else {
      // A table without a schema file has the columns the provider lists for it.
      input.setAttr("TableName", table);
      context.call(new RestadoOperation.SysTableColumns(), input, column -> {
        column.setAttr("info:type", "output");
        entries.add(ItemFactory.create(column));
      });
    }
    ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    for (RSBItem entry : entries) {
      if (!"output".equals(entry.getAttr("info:type"))) {
        continue;
      }
      Hashtable<String, String> options = new Hashtable<String, String>();
      for (String attr : ((ItemImpl) entry).getSource().getNames()) {
        if (entry.getAttr(attr) != null) {
          options.put(attr, entry.getAttr(attr));
        }
      }
      String name = entry.getAttr("columnname");
      columns.add(new ColumnInfo(columns.size() + 1, catalog, schema, table, name, name, entry.getAttr("datatypename"),
          SqlTypes.getTypeCode(entry.getAttr("datatypename")), 0, 0, 0, ColumnInfo.NULLABLE, StringUtils.toBoolean(entry.getAttr("readonly"), false),
          true, StringUtils.toBoolean(entry.getAttr("readonly"), false), StringUtils.toBoolean(entry.getAttr("key"), false), false, false, true, null, name, options));
    }
    return columns.toArray(new ColumnInfo[0]);
  }
  /**
   * The table of the name among those the connection lists (in any case unless exact), as the
   * key of its schema file: catalog, schema, name and type, with the given catalog and schema
   * where the connection gives none. An unknown table is null, or with required an error.
   */
  public static ItemKey resolveTable(ConnectionProperties connection, String catalog, String schema, String table, boolean required,
      boolean exact) throws RSBException {
    RSBContext context = new RSBContext();
    context.setObject("connection", connection);
    ArrayList<ItemKey> found = new ArrayList<ItemKey>();
    context.call(new RestadoOperation.SysTables(), ItemFactory.create(), t -> {
      String name = t.getAttr("TableName");
      if (found.isEmpty() && name != null && (exact ? name.equals(table) : name.equalsIgnoreCase(table))) {
        found.add(new ItemKey(StringUtils.defaultIfEmpty(t.getAttr("CatalogName"), catalog), StringUtils.defaultIfEmpty(t.getAttr("SchemaName"), schema),
            name, StringUtils.defaultIfEmpty(t.getAttr("TableType"), "TABLE"), null, null, false, new ArrayList<String>()));
      }
    });
    if (found.isEmpty() && required) {
      throw new RSBException("TableNotFound", "The table '" + table + "' is not one the connection lists.");
    }
    return found.isEmpty() ? null : found.get(0);
  }

  /**
   * The schema file of the table: its attributes set at the top, an attr entry for each column
   * (with simpleNames its name made of letters, digits and '_', unique), and a script calling
   * the op given for each of GET, POST, MERGE, DELETE and GETDELETED.
   */
  public static String buildSchema(ItemKey table, ColumnInfo[] columns, RSBItem attributes, String getOp, String postOp, String mergeOp,
      String deleteOp, String getDeletedOp, boolean simpleNames) throws RSBException {
    StringBuilder sb = new StringBuilder("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" "
        + "xmlns:other=\"http://apiscript.com/ns?v1\">\n\n");
    sb.append("  <api:info title=\"").append(DocumentNode.escapeXml(table.getFolderPath())).append("\" desc=\"\" other:catalog=\"")
        .append(DocumentNode.escapeXml(StringUtils.defaultIfEmpty(table.getSiteUrl(), ""))).append("\" other:schema=\"")
        .append(DocumentNode.escapeXml(StringUtils.defaultIfEmpty(table.getLibraryName(), ""))).append("\">\n");
    ArrayList<String> used = new ArrayList<String>();
    for (ColumnInfo c : columns) {
      String name = simpleNames ? StringUtils.uniqueName(used, StringUtils.sanitizeName(c.getRemarks(), false, false), true) : c.getRemarks();
      sb.append("    <attr name=\"").append(DocumentNode.escapeXml(name)).append("\" xs:type=\"")
          .append(SqlTypes.isTypeName(c.getProperty("datatypename")) ? c.getProperty("datatypename").trim().toLowerCase() : "string").append('"');
      sb.append(" key=\"").append(c.isSigned()).append("\" readonly=\"").append(c.isDefinitelyWritable()).append('"');
      if (!name.equals(c.getRemarks())) {
        sb.append(" other:xPath=\"").append(DocumentNode.escapeXml(c.getRemarks())).append('"');
      }
      sb.append(" />\n");
    }
    sb.append("  </api:info>\n\n");
    for (String attr : attributes.listAttrs("*")) {
      sb.append("  <api:set attr=\"").append(DocumentNode.escapeXml(attr)).append("\" value=\"")
          .append(DocumentNode.escapeXml(attributes.getAttr(attr))).append("\" />\n");
    }
    String[] methods = { "GET", "POST", "MERGE", "DELETE", "GETDELETED" };
    String[] ops = { getOp, postOp, mergeOp, deleteOp, getDeletedOp };
    for (int i = 0; i < methods.length; i++) {
      if (!StringUtils.isNullOrEmpty(ops[i])) {
        sb.append("\n  <api:script method=\"").append(methods[i]).append("\">\n    <api:call op=\"").append(DocumentNode.escapeXml(ops[i]))
            .append("\">\n      <api:push/>\n    </api:call>\n  </api:script>\n");
      }
    }
    return sb.append("</api:script>").toString();
  }

  /**
   * The columns of the table, as getColumns gives them, for the columns of written rows to join.
   */
  public static ResultCollector getTable(ConnectionProperties connection, String table) throws RSBException {
    return new ResultCollector(getColumns(connection, null, null, table));
  }

  /**
   * Adds to the table a string column for each name of a row's key index that no column has as
   * its name or as its property attr; the new column keeps the name in that property.
   */
  public static void addRow(Hashtable keyIndex, ResultCollector table, String attr) {
    for (Object key : keyIndex.keySet()) {
      String name = String.valueOf(key);
      boolean known = table.hasColumn(name);
      for (int i = 0; !known && i < table.size(); i++) {
        known = name.equals(table.getColumnAttr(i, attr));
      }
      if (!known) {
        Hashtable<String, String> properties = new Hashtable<String, String>();
        properties.put(attr, name);
        table.add(new ColumnInfo(table.size() + 1, null, null, null, name, java.sql.Types.VARCHAR, 0, 0, 0, ColumnInfo.NULLABLE, false, true,
            true, false, false, false, true, null, name, ValueUtils.optionsToValues(null, properties)));
      }
    }
  }

  /**
   * The value a condition gives the column at its top (its parts joined by AND): the other side of
   * column = value; with mustBeAtt the column must be on the left. A positional parameter (?)
   * has no name its value could be found by, so it gives none. Null when there is none.
   */
  public static AbstractKeyParameter findValue(Condition criteria, String column, boolean mustBeAtt) {
    for (AbstractKeyParameter c : conjuncts(criteria, new ArrayList<AbstractKeyParameter>())) {
      if (c instanceof ComparisonCondition && ((ComparisonCondition) c).getState() == ComparisonOperator.EQUAL) {
        ComparisonCondition cc = (ComparisonCondition) c;
        AbstractKeyParameter value = isColumn(cc.getLeft(), column) ? cc.getRight()
            : !mustBeAtt && isColumn(cc.getRight(), column) ? cc.getLeft() : null;
        if (value instanceof ColumnRef && !"?".equals(((ColumnRef) value).getParameterName())) {
          return value;
        }
      }
    }
    return null;
  }

  /**
   * The values a condition at its top allows the column: those of column IN (...), or of
   * column = value; null when it gives none.
   */
  public static AbstractKeyParameter[] findValues(Condition criteria, String column) {
    for (AbstractKeyParameter c : conjuncts(criteria, new ArrayList<AbstractKeyParameter>())) {
      if (c instanceof ComparisonCondition && ((ComparisonCondition) c).getState() == ComparisonOperator.IN
          && isColumn(((ComparisonCondition) c).getLeft(), column) && ((ComparisonCondition) c).getRight() instanceof ArrayExpr) {
        AbstractKeyParameter[] values = ((ArrayExpr) ((ComparisonCondition) c).getRight()).getElements();
        for (AbstractKeyParameter v : values) {
          if (!(v instanceof ColumnRef) || "?".equals(((ColumnRef) v).getParameterName())) {
            return null;
          }
        }
        return values;
      }
    }
    AbstractKeyParameter value = findValue(criteria, column, true);
    return value == null ? null : new AbstractKeyParameter[] { value };
  }

  private static ArrayList<AbstractKeyParameter> conjuncts(AbstractKeyParameter c, ArrayList<AbstractKeyParameter> out) {
    if (c instanceof CompositeCondition && ((CompositeCondition) c).getOperator() == LogicalOperator.And) {
      conjuncts(((CompositeCondition) c).getLeft(), out);
      conjuncts(((CompositeCondition) c).getRight(), out);
    } else if (c != null) {
      out.add(c);
    }
    return out;
  }

  private static boolean isColumn(AbstractKeyParameter e, String column) {
    return e != null && e.getClass() == AliasedExpr.class && ((AliasedExpr) e).getParentItem() == null
        && ((AliasedExpr) e).getName() != null && ((AliasedExpr) e).getName().equalsIgnoreCase(column);
  }

  /**
   * The parameter of the name (with or without its @), or null.
   */
  public static Parameter findParameter(ParameterList parameters, String name) {
    return parameters == null || name == null ? null : parameters.find(name);
  }

  /**
   * "?name=value&..." of the parameters as they are given, their caller having encoded what needs
   * it; "" when there are none.
   */
  public static String toQueryString(List<QueryParam> params) {
    StringBuilder sb = new StringBuilder();
    for (QueryParam p : params) {
      sb.append(sb.length() == 0 ? "?" : "&").append(p.getName()).append('=').append(StringUtils.defaultIfEmpty(p.getValue(), ""));
    }
    return sb.toString();
  }

  /**
   * "?name=value&..." of the parameters, each URL-encoded; "" when there are none.
   */
  public static String buildQueryString(List<QueryParam> params) {
    StringBuilder sb = new StringBuilder();
    for (QueryParam p : params) {
      sb.append(sb.length() == 0 ? "?" : "&").append(StringUtils.encodeUrl(p.getName())).append('=')
          .append(StringUtils.encodeUrl(StringUtils.defaultIfEmpty(p.getValue(), "")));
    }
    return sb.toString();
  }

  /**
   * The value a statement's column list (an UPDATE's SET clauses) gives the column, in any case,
   * as text; null when it does not set the column or sets it to a value known only when it runs.
   */
  public static String getValue(ColumnDefList columns, String column) {
    for (Object o : columns) {
      if (o instanceof BaseNamedItem && ((BaseNamedItem) o).getName().equalsIgnoreCase(column) && ((BaseNamedItem) o).getParentItem() != null) {
        return ((BaseNamedItem) o).getParentItem().evaluateValue().getString(null);
      }
    }
    return null;
  }

  /**
   * The HTTP settings of a request a connection makes on its own (a sign-in): a new item with
   * the connection's properties.
   */
  public static ConnectionItem createConnection(ConnectionProperties connection) throws RSBException {
    RSBItem item = ItemFactory.create();
    applyAttributes(item, connection);
    return new ConnectionItem(item);
  }
}
