/*
 * Serves the sys_tables metadata table: six fixed columns for catalog, schema, table name, type,
 * description and updateability, followed by extra columns parsed from the CustomizedSysTables
 * option. select turns its filters into a getTables call on the provider connection and converts
 * each returned ItemKey into one row item.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rssbus.RSBException;
import rssbus.RSBItem;

class SysTablesTable extends RestTableBase {
   public static final int COL_CATALOG = 0;
   public static final int COL_SCHEMA = 1;
   public static final int COL_TABLE = 2;
   public static final int COL_TYPE = 3;
   public static final int COL_DESCRIPTION = 4;
   public static final int COL_IS_UPDATEABLE = 5;

   public SysTablesTable() throws Exception {
      super("sys_tables");
      // The six fixed columns come first, so customized columns start at index 6 and the array
      // length is 6 plus their count.
      this.columnOffset = 6;
      this.params = this.parseParams(MetadataOption.CustomizedSysTables);
      this.columns = new ColumnInfo[this.columnOffset + this.params.length];
      this.columns[0] = this.createNumericColumn(0, "CatalogName", 255);
      this.columns[1] = this.createNumericColumn(1, "SchemaName", 255);
      this.columns[2] = this.createNumericColumn(2, "TableName", 512);
      this.columns[3] = this.createNumericColumn(3, "TableType", 512);
      this.columns[4] = this.createNumericColumn(4, "Description", 512);
      this.columns[5] = this.createColumn(5, "IsUpdateable");
      this.initColumns();
   }

   @Override
   public List<RSBItem> select(DbConnection connection, KeyMaterial command, ParameterList params) throws Exception {
      ItemKey[] tableInfos;
      ProviderConnection conn = ((QueryConnector)connection).getConnection();
      // Catalog, schema and table are single text filters and TableType is a list of values, all
      // read from the command and params.
      String catalog = this.resolveText(command, "CatalogName", params);
      String schema = this.resolveText(command, "SchemaName", params);
      String table = this.resolveText(command, "TableName", params);
      String[] type = this.resolveArrayValues(command, "TableType", params);
      TableQueryOptions options = new TableQueryOptions();
      options.expandCatalogSchemas = conn.getBoolean(MetadataOption.ExpandCatalogSchemas, true);
      options.refresh = false;
      options.includeDescriptions = true;
      options.includeSchemas = true;
      options.sortTables = ConfigReader.instance.getBoolean(MetadataOption.SortTables, true);

      try {
         tableInfos = conn.getTables(catalog, schema, table, type, options);
      } catch(Exception e) {
         // Any failure from getTables is rethrown as an RSBException carrying the described
         // message and the original cause.
         throw new RSBException("", StringUtils.describe(e), e);
      }

      // A null result gives an empty list, not null.
      if(tableInfos == null) return new ArrayList();
      ArrayList tables = new ArrayList();

      for(int row = 0; row < tableInfos.length; ++row) {
         ItemKey tableInfo = tableInfos[row];
         Vector values = new Vector(this.columns.length);
         // setSize fills every slot with null, so columns not set here stay null unless fillRow
         // sets them.
         values.setSize(this.columns.length);
         values.set(0, tableInfo.getSiteUrl());
         values.set(1, tableInfo.getLibraryName());
         values.set(2, tableInfo.getFolderPath());
         values.set(3, tableInfo.getItemName());
         values.set(4, tableInfo.getProperty("Description"));
         // The value passed as the type is the same item name placed in TableType.
         values.set(5, isUpdateable(tableInfo, tableInfo.getItemName()));
         this.fillRow(values, tableInfo);
         RowValues rowValues = new RowValues(this.columnIndex, values);
         ItemSource source = rowValues;
         ItemImpl item = new ItemImpl(source, true);
         tables.add(item);
      }

      return tables;
   }

   private static String isUpdateable(ItemKey table, String type) throws RSBException {
      // Views default to not updateable and everything else to updateable, matched
      // case-insensitively. An IsUpdateable property overrides that default through toBoolean;
      // e.g. type "view" with IsUpdateable "true" gives "true".
      if(StringUtils.isNullOrEmpty(type)) type = table.getItemName();
      boolean updateable = !StringUtils.equalsIgnoreCase("VIEW", type);
      updateable = StringUtils.toBoolean(table.getProperty("IsUpdateable"), updateable);
      return updateable?"true":"false";
   }
}
