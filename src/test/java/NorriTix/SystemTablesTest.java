package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The system tables, queried by SQL from a driver connection behind the licence check.
 */
class SystemTablesTest {
  /**
   * DaemonSysOperation (SystemTableOperation, called by its class name): a schema item a column of
   * the table, then its rows, their values as text.
   */
  @Test
  void daemonSysOperation() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + JsonReadTest.PEOPLE + ";JSONPath=$.people")) {
      rssbus.RSBContext ctx = c.unwrap(cdata.jdbc.rest.RESTConnection.class).getEngine().getConfig().getContext();
      rssbus.RSBItem in = ctx.createItem();
      in.setAttr("schema", "REST");
      in.setAttr("table", "people");
      java.util.List<String> out = new java.util.ArrayList<String>();
      ctx.call("NorriTix.SystemTableOperation", in, item -> out.add("true".equals(item.getAttr("@isschema"))
          ? item.getAttr("ColumnName") + ":" + item.getAttr("SystemDataType") : item.getAttr("id") + "|" + item.getAttr("name")));
      assertEquals("active:BIT", out.get(0));
      assertEquals("1|Ada;2|Alan", String.join(";", out.subList(out.size() - 2, out.size())));
    }
  }

  @Test
  void listsTheTablesColumnsIndexesProceduresOptionsAndTypesOfAJsonFile() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + JsonReadTest.PEOPLE
        + ";Format=JSON;DataModel=Relational;JSONPath='$.people;$.people.orders'")) {
      assertEquals("CData|REST|people|TABLE||true;CData|REST|people.orders|TABLE||true", rows(query(c, "SELECT * FROM sys_tables")));
      assertEquals("_id|VARCHAR|true|1;item|VARCHAR|false|2;people_id|VARCHAR|false|3;total|FLOAT|false|4", rows(query(c,
          "SELECT ColumnName, DataTypeName, IsKey, Ordinal FROM sys_tablecolumns WHERE TableName = 'people.orders'")));
      assertEquals("SortTables|true", rows(query(c, "SELECT * FROM sys_options WHERE Name LIKE 'sort%'")));
      // sys_indexes: the keys each table's SYS_INDEXES script (coreListIndexes) lists
      assertEquals("people|PrimaryKey|_id|true|1;people.orders|PrimaryKey|_id|true|1",
          rows(query(c, "SELECT TableName, IndexName, ColumnName, IsPrimary, Ordinal_Position FROM sys_indexes")));
      assertEquals("CreateSchema|Creates a schema file for the collection.",
          rows(query(c, "SELECT ProcedureName, Description FROM sys_procedures WHERE ProcedureName LIKE 'Create%'")));
      assertEquals("TableName|1;Result|3", rows(query(c, "SELECT ParameterName, ParamType FROM sys_procedureparameters "
          + "WHERE ProcedureName = 'CreateSchema' AND (IsRequired = true OR ParamType = 3)")));
      assertEquals("decimal|3|precision,scale|java.math.BigDecimal|false",
          rows(query(c, "SELECT TypeName, ProviderDbType, CreateParameters, DataType, IsFixedPrecisionScale FROM sys_datatypes WHERE TypeName = 'decimal'")));
    }
  }

  @Test
  void customizedColumnsViewsAndKeysOfSchemaFiles(@TempDir File dir) throws Exception {
    Files.write(new File(dir, "staff.rsd").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"x\">"
        + "<api:set attr=\"uri\" value=\"staff.json\"/><api:info title=\"staff\"><attr name=\"id\" xs:type=\"int\" key=\"true\"/>"
        + "<attr name=\"name\"/></api:info></api:script>").getBytes(StandardCharsets.UTF_8));
    ConfigReader.instance.setOption(MetadataOption.CustomizedSysTables, new String[] { "Source=uri" });
    try (Connection c = DriverManager.getConnection("jdbc:rest:Location=" + dir.getPath() + ";UserDefinedViews=" + new File(dir, "v.json"))) {
      query(c, "CREATE LOCAL VIEW names AS SELECT name FROM staff");
      // a VIEW is not updateable; the customized column takes each table's uri
      assertEquals("names|VIEW|false|null;staff|TABLE|true|staff.json", rows(query(c, "SELECT TableName, TableType, IsUpdateable, Source FROM sys_tables")));
      assertEquals("names", rows(query(c, "SELECT TableName FROM sys_tables WHERE TableType IN ('VIEW')")));
      assertEquals("names|name", rows(query(c, "SELECT TableName, ColumnName FROM sys_tablecolumns WHERE TableName = 'names'")));
      assertEquals("staff|id", rows(query(c, "SELECT TableName, ColumnName FROM sys_indexes")));
    } finally {
      ConfigReader.instance.setOption(MetadataOption.CustomizedSysTables, new String[0]);
    }
  }
}
