/*
 * Holds fixed column layouts for JDBC-style metadata result sets, plus the rules that turn a
 * java.sql.Types code and optional size and scale text into column size, precision and scale. The
 * arrays are shared static state, filled once by the static initializer at class load.
 * getColumnSizes drives sizing. With a size it derives precision through getMaxLengthForType.
 * Without one it starts from getDisplaySize defaults and narrows them through getColumnPrecision.
 * Either way it then takes the scale from the text or from getScaleForType and caps it at the
 * precision. getTypeName and getSqlTypeName resolve a type name from a value handler, the column's
 * own type, or a fixed fallback table.
 */
package NorriTix;

import java.sql.Types;

import rssbus.RSBException;

public class JdbcMetadataColumns
{
  /**
   * Each array is assigned only in the static initializer; being public and non-final, any code
   * can replace or change it, and every later reader sees that change.
   */
  public static ColumnDef tablesColumns[];
  public static ColumnDef columnsColumns[];
  public static ColumnDef tablePrivilegesColumns[];
  public static ColumnDef attributesColumns[];
  public static ColumnDef bestRowIdColumns[];
  public static ColumnDef catalogsColumns[];
  public static ColumnDef connectionPropertiesColumns[];
  public static ColumnDef importedKeysColumns[];
  public static ColumnDef crossReferenceColumns[];
  public static ColumnDef indexInfoColumns[];
  public static ColumnDef tableTypesColumns[];
  public static ColumnDef schemasColumns[];
  public static ColumnDef primaryKeysColumns[];
  public static ColumnDef exportedKeysColumns[];
  public static ColumnDef proceduresColumns[];
  public static ColumnDef procedureColumnsColumns[];
  public static ColumnDef functionColumnsColumns[];
  public static ColumnDef functionsColumns[];
  public static ColumnDef superTablesColumns[];
  public static ColumnDef superTypesColumns[];
  public static ColumnDef typeInfoColumns[];
  public static ColumnDef udtsColumns[];
  public static ColumnDef versionColumnsColumns[];
  public static ColumnDef typePrivilegesColumns[];

  /**
   * Every member is static, so an instance carries no state.
   */
  public JdbcMetadataColumns()
  {
  }

  // Returns {column size, precision, scale} for the given SQL type
  public static int[] getColumnSizes(int sqlType, String sizeText, String scaleText)
    throws RSBException
  {
    int columnSize = 0;
    int precision = 0;
    int scale = 0;
    // Null and empty size text both count as absent. With a size, e.g. INTEGER and "11", the
    // column size is 11 and the precision is 11 - 1 = 10.
    if(sizeText != null && sizeText.length() > 0)
    {
      columnSize = StringUtils.toInt(sizeText, 0);
      precision = getMaxLengthForType(sqlType, columnSize);
    } else
    {
      // Without a size the type default is used: INTEGER gives 11 and then 10, DECIMAL 38 and 38,
      // TIMESTAMP 25 and 25.
      columnSize = getDefaultPrecision(sqlType);
      precision = getPrecision(sqlType, columnSize);
    }
    // The listed types get scale 0 even when scale text is given. Others, such as TINYINT, DATE or
    // DECIMAL, take the given scale text or the type's default.
    switch(sqlType)
    {
    case Types.LONGVARBINARY: 
    case Types.VARBINARY: 
    case Types.BIGINT: 
    case Types.INTEGER:
    case Types.SMALLINT:
    case Types.VARCHAR:
    case Types.BOOLEAN:
      scale = 0;
      break;

    default:
      if(scaleText != null && scaleText.length() > 0)
      {
        scale = StringUtils.toInt(scaleText, 0);
      } else
      {
        scale = getDefaultScale(sqlType);
      }
      // Scale never exceeds precision: DECIMAL with "20" and "30" gives precision 20 and scale
      // min(20, 30) = 20; TIMESTAMP with no texts gives min(25, 3) = 3.
      scale = Math.min(precision, scale);
      break;
    }
    int sizes[] = {
      columnSize, precision, scale
    };
    return sizes;
  }

  public static int getDefaultPrecision(int sqlType)
  {
    // Passing -1 for size and fractional digits forces every type onto its default width: INTEGER
    // 11, TIME 8, TIMESTAMP 25, NUMERIC and DECIMAL 38, VARCHAR and any unlisted type 2000.
    return getDisplaySize(sqlType, -1, -1);
  }

  /**
   * Turns a display width into a precision. For BIGINT, INTEGER and SMALLINT one position is
   * removed first, e.g. INTEGER 11 becomes 10. A result outside 1 to the maximum falls back to
   * that maximum, so INTEGER sizes 0 and 1 both give 10. BOOLEAN and TINYINT are clamped without
   * the reduction.
   */
  public static int getColumnPrecision(int sqlType, int size)
  {
    int value = size;
    switch(sqlType)
    {
    case Types.BOOLEAN:
      return value > 0 && value <= 5 ? value : 1;

    case Types.BIGINT:
      value--;
      return value > 0 && value <= 19 ? value : 19;

    case Types.INTEGER:
      value--;
      return value > 0 && value <= 10 ? value : 10;

    case Types.SMALLINT:
      value--;
      return value > 0 && value <= 5 ? value : 5;

    case Types.TINYINT:
      return value > 0 && value <= 3 ? value : 3;

    case Types.FLOAT:
      return value > 0 && value <= 7 ? value : 7;

    case Types.DOUBLE:
      return value > 0 && value <= 15 ? value : 15;

    case Types.NUMERIC:
    case Types.DECIMAL:
      return value <= 0 ? size : value;

    case Types.VARCHAR:
      // VARCHAR has no upper limit; only zero or negative sizes become 2000.
      return value <= 0 ? 2000 : value;

    case Types.DATE:
      return value > 0 && value <= 10 ? value : 10;

    case Types.TIME:
      return value > 0 && value <= 16 ? value : 16;

    case Types.TIMESTAMP:
      return value > 0 && value <= 33 ? value : 33;
    }
    // For unlisted types a negative size becomes 2000, while zero and positive sizes pass through
    // unchanged.
    return value < 0 ? 2000 : value;
  }

  /**
   * Clamps a size to each type's display width; a size that is zero, negative or above the type's
   * maximum is replaced by the default. NUMERIC, DECIMAL and VARCHAR have no maximum and only
   * replace sizes of zero or less.
   */
  public static int getDisplaySize(int sqlType, int size, int fractionalDigits)
  {
    switch(sqlType)
    {
    case Types.BIGINT:
      return size > 0 && size <= 20 ? size : 20;

    case Types.INTEGER:
      return size > 0 && size <= 11 ? size : 11;

    case Types.SMALLINT:
      return size > 0 && size <= 6 ? size : 6;

    case Types.TINYINT:
      return size > 0 && size <= 4 ? size : 4;

    case Types.FLOAT:
      return size > 0 && size <= 13 ? size : 13;

    case Types.DOUBLE:
      return size > 0 && size <= 22 ? size : 22;

    case Types.BOOLEAN:
      // An out-of-range BOOLEAN size falls back to 1, not to the upper bound of 5.
      return size > 0 && size <= 5 ? size : 1;

    case Types.NUMERIC:
    case Types.DECIMAL:
      return size <= 0 ? 38 : size;

    case Types.VARCHAR:
      return size <= 0 ? 2000 : size;

    case Types.DATE:
      return size > 0 && size <= 10 ? size : 10;

    case Types.TIME:
      if(size > 0 && size <= 16)
      {
        return size;
      } else
      {
        // TIME without a usable size is 8 characters, plus one separator and the fractional digits
        // when there are any: 3 digits give 8 + 3 + 1 = 12.
        int length = 8;
        if(fractionalDigits > 0)
        {
          length += fractionalDigits + 1;
        }
        return length;
      }

    case Types.TIMESTAMP:
      if(size > 0 && size <= 33)
      {
        return size;
      } else
      {
        // TIMESTAMP works the same way from 25: 6 fractional digits give 25 + 6 + 1 = 32.
        int length = 25;
        if(fractionalDigits > 0)
        {
          length += fractionalDigits + 1;
        }
        return length;
      }
    }
    return size < 0 ? 2000 : size;
  }

  /**
   * Integer, boolean and date types always get scale 0. A negative scale counts as absent: NUMERIC
   * and DECIMAL then get 6, TIME and TIMESTAMP 3, and other types 0. TIME above 7 and TIMESTAMP
   * above 9 also fall back to 3.
   */
  public static int getScaleForType(int sqlType, int scale)
  {
    switch(sqlType)
    {
    case Types.BIGINT:
    case Types.INTEGER:
    case Types.SMALLINT:
    case Types.TINYINT:
    case Types.BOOLEAN:
    case Types.DATE:
      return 0;

    case Types.NUMERIC:
    case Types.DECIMAL:
      return scale < 0 ? 6 : scale;

    case Types.TIME:
      return scale < 0 || scale > 7 ? 3 : scale;

    case Types.TIMESTAMP:
      return scale < 0 || scale > 9 ? 3 : scale;
    }
    return scale < 0 ? 0 : scale;
  }

  public static int getDefaultScale(int sqlType)
  {
    return getScaleForType(sqlType, -1);
  }

  /**
   * Used only when size text is given. For the three integer types one position is dropped, e.g.
   * SMALLINT 6 becomes 5. There is no range check here, so a size of 0 yields -1; other types
   * return the size unchanged.
   */
  public static int getMaxLengthForType(int sqlType, int size)
  {
    switch(sqlType)
    {
    case Types.BIGINT:
      return size - 1;

    case Types.INTEGER:
      return size - 1;

    case Types.SMALLINT:
      return size - 1;
    }
    return size;
  }

  public static int getPrecision(int sqlType, int size)
  {
    return getColumnPrecision(sqlType, size);
  }

  /**
   * Resolution order: a non-empty name from the value handler wins. Next comes the column's system
   * data type. If that is empty, the name is looked up from the column's type code. A null
   * valuehandler simply skips the first step.
   */
  public static String getTypeName(ColumnInfo columninfo, ValueHandler valuehandler)
    throws RSBException
  {
    String typeName = null;
    if(valuehandler != null)
    {
      typeName = valuehandler.getName(columninfo);
      if(!StringUtils.isNullOrEmpty(typeName))
      {
        return typeName;
      }
    }
    typeName = columninfo.getSystemDataType();
    if(StringUtils.isNullOrEmpty(typeName))
    {
      try
      {
        typeName = getSqlTypeName(columninfo.getDataType());
      }
      catch(Exception e)
      {
        // Any exception from the lookup, even an RSBException, is rewrapped with an empty first
        // argument and the text from StringUtils.describe.
        throw new RSBException("", StringUtils.describe(e), e);
      }
    } else
    if(SqlTypes.isTypeName(typeName))
    {
      // A system type that SqlTypes recognises is normalised through its type code; an
      // unrecognised one is returned as it stands.
      int sqlType = SqlTypes.getTypeCode(typeName);
      try
      {
        typeName = getSqlTypeName(sqlType);
      }
      catch(Exception e)
      {
        throw new RSBException("", StringUtils.describe(e), e);
      }
    }
    return typeName;
  }

  public static String getSqlTypeName(int sqlType)
    throws RSBException
  {
    // The name from RestDriverInfo.getErrorMessage is preferred; the fixed table below is used
    // only when that result is null or empty.
    String typeName = RestDriverInfo.getErrorMessage(sqlType);
    if(StringUtils.isNullOrEmpty(typeName))
    {
      typeName = getFallbackTypeName(sqlType);
    }
    return typeName;
  }

  /**
   * Several codes share a name: BIT and BOOLEAN give BIT, FLOAT and REAL give REAL, and DOUBLE
   * gives FLOAT. INTEGER is named INT and ColumnInfo.MAX_CODE is named UUID. OTHER and any code
   * without a case give UNKNOWN.
   */
  private static String getFallbackTypeName(int sqlType)
    throws RSBException
  {
    switch(sqlType)
    {
    case Types.BIT:
      return "BIT";

    case Types.TINYINT:
      return "TINYINT";

    case Types.BIGINT:
      return "BIGINT";

    case Types.LONGVARBINARY:
      return "LONGVARBINARY";

    case Types.VARBINARY:
      return "VARBINARY";

    case Types.BINARY:
      return "BINARY";

    case Types.DOUBLE:
      return "FLOAT";

    case Types.FLOAT:
    case Types.REAL:
      return "REAL";

    case Types.INTEGER:
      return "INT";

    case Types.SMALLINT:
      return "SMALLINT";

    case Types.CHAR:
      return "CHAR";

    case Types.VARCHAR:
      return "VARCHAR";

    case Types.NULL:
      return "NULL";

    case Types.BOOLEAN:
      return "BIT";

    case Types.DATE:
      return "DATE";

    case Types.TIME:
      return "TIME";

    case Types.TIMESTAMP:
      return "TIMESTAMP";

    case Types.NUMERIC:
      return "NUMERIC";

    case Types.DECIMAL:
      return "DECIMAL";

    case Types.NCHAR:
      return "NCHAR";

    case Types.NVARCHAR:
      return "NVARCHAR";

    case ColumnInfo.MAX_CODE:
      return "UUID";

    case Types.OTHER:
      return "UNKNOWN";
    }
    return "UNKNOWN";
  }

  static 
  {
    // Runs once at class load, before any outside code can read the arrays. Each ColumnDef takes a
    // column name, a size and a java.sql.Types code, and array order is column order.
    tablePrivilegesColumns = (new ColumnDef[] {
        new ColumnDef("TABLE_CAT", 255, Types.VARCHAR), new ColumnDef("TABLE_SCHEM", 255, Types.VARCHAR), new ColumnDef("TABLE_NAME", 255, Types.VARCHAR), new ColumnDef("GRANTOR", 255, Types.VARCHAR), new ColumnDef("GRANTEE", 255, Types.VARCHAR), new ColumnDef("PRIVILEGE", 64, Types.VARCHAR), new ColumnDef("IS_GRANTABLE", 3, Types.VARCHAR)
    });
    // Five columns, TABLE_CAT to REMARKS; TABLE_NAME and REMARKS allow 512 where the catalog,
    // schema and type allow 255.
    tablesColumns = (new ColumnDef[] {new ColumnDef("TABLE_CAT", 255, Types.VARCHAR), new ColumnDef("TABLE_SCHEM", 255, Types.VARCHAR), new ColumnDef("TABLE_NAME", 512, Types.VARCHAR), new ColumnDef("TABLE_TYPE", 255, Types.VARCHAR), new ColumnDef("REMARKS", 512, Types.VARCHAR)});
    // Type and size columns such as DATA_TYPE, COLUMN_SIZE and ORDINAL_POSITION are INTEGER with
    // width 12; only SOURCE_DATA_TYPE is SMALLINT.
    columnsColumns = (new ColumnDef[] {
        new ColumnDef("TABLE_CAT", 255, Types.VARCHAR), new ColumnDef("TABLE_SCHEM", 255, Types.VARCHAR), new ColumnDef("TABLE_NAME", 512, Types.VARCHAR), new ColumnDef("COLUMN_NAME", 512, Types.VARCHAR), new ColumnDef("DATA_TYPE", 12, Types.INTEGER), new ColumnDef("TYPE_NAME", 32, Types.VARCHAR), new ColumnDef("COLUMN_SIZE", 12, Types.INTEGER), new ColumnDef("BUFFER_LENGTH", 12, Types.INTEGER), new ColumnDef("DECIMAL_DIGITS", 12, Types.INTEGER), new ColumnDef("NUM_PREC_RADIX", 12, Types.INTEGER), 
        new ColumnDef("NULLABLE", 12, Types.INTEGER), new ColumnDef("REMARKS", 512, Types.VARCHAR), new ColumnDef("COLUMN_DEF", 512, Types.VARCHAR), new ColumnDef("SQL_DATA_TYPE", 12, Types.INTEGER), new ColumnDef("SQL_DATETIME_SUB", 12, Types.INTEGER), new ColumnDef("CHAR_OCTET_LENGTH", 12, Types.INTEGER), new ColumnDef("ORDINAL_POSITION", 12, Types.INTEGER), new ColumnDef("IS_NULLABLE", 12, Types.VARCHAR), new ColumnDef("SCOPE_CATALOG", 255, Types.VARCHAR), new ColumnDef("SCOPE_SCHEMA", 255, Types.VARCHAR), 
        new ColumnDef("SCOPE_TABLE", 255, Types.VARCHAR), new ColumnDef("SOURCE_DATA_TYPE", 5, Types.SMALLINT), new ColumnDef("IS_AUTOINCREMENT", 255, Types.VARCHAR), new ColumnDef("IS_GENERATEDCOLUMN", 255, Types.VARCHAR)
    });
    attributesColumns = (new ColumnDef[] {
        new ColumnDef("TYPE_CAT", 255, Types.VARCHAR), new ColumnDef("TYPE_SCHEM", 255, Types.VARCHAR), new ColumnDef("TYPE_NAME", 32, Types.VARCHAR), new ColumnDef("ATTR_NAME", 32, Types.VARCHAR), new ColumnDef("DATA_TYPE", 32, Types.INTEGER), new ColumnDef("R_TYPE_NAME", 32, Types.VARCHAR), new ColumnDef("ATTR_SIZE", 32, Types.INTEGER), new ColumnDef("DECIMAL_DIGITS", 32, Types.INTEGER), new ColumnDef("NUM_PREC_RADIX", 32, Types.INTEGER), new ColumnDef("NULLABLE", 32, Types.INTEGER), 
        new ColumnDef("REMARKS", 32, Types.VARCHAR), new ColumnDef("ATTR_DEF", 32, Types.VARCHAR), new ColumnDef("SQL_DATA_TYPE", 32, Types.INTEGER), new ColumnDef("SQL_DATETIME_SUB", 32, Types.INTEGER), new ColumnDef("CHAR_OCTET_LENGTH", 32, Types.INTEGER), new ColumnDef("ORDINAL_POSITION", 32, Types.INTEGER), new ColumnDef("IS_NULLABLE", 32, Types.CHAR), new ColumnDef("SCOPE_CATALOG", 255, Types.CHAR), new ColumnDef("SCOPE_SCHEMA", 255, Types.CHAR), new ColumnDef("SCOPE_TABLE", 255, Types.CHAR), 
        new ColumnDef("SOURCE_DATA_TYPE", 5, Types.SMALLINT)
    });
    bestRowIdColumns = (new ColumnDef[] {new ColumnDef("SCOPE", 5, Types.SMALLINT), new ColumnDef("COLUMN_NAME", 255, Types.VARCHAR), new ColumnDef("DATA_TYPE", 32, Types.INTEGER), new ColumnDef("TYPE_NAME", 32, Types.VARCHAR), new ColumnDef("COLUMN_SIZE", 10, Types.INTEGER), new ColumnDef("BUFFER_LENGTH", 10, Types.INTEGER), new ColumnDef("DECIMAL_DIGITS", 5, Types.SMALLINT), new ColumnDef("PSEUDO_COLUMN", 5, Types.SMALLINT)});
    catalogsColumns = (new ColumnDef[] {new ColumnDef("TABLE_CAT", 255, Types.VARCHAR)});
    // All four columns, MAX_LEN included, are LONGVARCHAR with size 255.
    connectionPropertiesColumns = (new ColumnDef[] {new ColumnDef("NAME", 255, Types.LONGVARCHAR), new ColumnDef("MAX_LEN", 255, Types.LONGVARCHAR), new ColumnDef("DEFAULT", 255, Types.LONGVARCHAR), new ColumnDef("DESCRIPTION", 255, Types.LONGVARCHAR)});
    // Every name column here is 255 wide; the cross-reference and exported-key layouts below widen
    // several of them to 512 and narrow FK_NAME and PK_NAME to 32.
    importedKeysColumns = (new ColumnDef[] {new ColumnDef("PKTABLE_CAT", 255, Types.VARCHAR), new ColumnDef("PKTABLE_SCHEM", 255, Types.VARCHAR), new ColumnDef("PKTABLE_NAME", 255, Types.VARCHAR), new ColumnDef("PKCOLUMN_NAME", 255, Types.VARCHAR), new ColumnDef("FKTABLE_CAT", 255, Types.VARCHAR), new ColumnDef("FKTABLE_SCHEM", 255, Types.VARCHAR), new ColumnDef("FKTABLE_NAME", 255, Types.VARCHAR), new ColumnDef("FKCOLUMN_NAME", 255, Types.VARCHAR), 
        new ColumnDef("KEY_SEQ", 5, Types.SMALLINT), new ColumnDef("UPDATE_RULE", 5, Types.SMALLINT), new ColumnDef("DELETE_RULE", 5, Types.SMALLINT), new ColumnDef("FK_NAME", 255, Types.VARCHAR), new ColumnDef("PK_NAME", 255, Types.VARCHAR), new ColumnDef("DEFERRABILITY", 5, Types.SMALLINT)
    });
    crossReferenceColumns = (new ColumnDef[] {
        new ColumnDef("PKTABLE_CAT", 255, Types.VARCHAR), new ColumnDef("PKTABLE_SCHEM", 255, Types.VARCHAR), new ColumnDef("PKTABLE_NAME", 255, Types.VARCHAR), new ColumnDef("PKCOLUMN_NAME", 512, Types.VARCHAR), new ColumnDef("FKTABLE_CAT", 512, Types.VARCHAR), new ColumnDef("FKTABLE_SCHEM", 512, Types.VARCHAR), new ColumnDef("FKTABLE_NAME", 512, Types.VARCHAR), new ColumnDef("FKCOLUMN_NAME", 512, Types.VARCHAR), 
        new ColumnDef("KEY_SEQ", 5, Types.SMALLINT), new ColumnDef("UPDATE_RULE", 5, Types.SMALLINT), new ColumnDef("DELETE_RULE", 5, Types.SMALLINT), new ColumnDef("FK_NAME", 32, Types.VARCHAR), new ColumnDef("PK_NAME", 32, Types.VARCHAR), new ColumnDef("DEFERRABILITY", 5, Types.SMALLINT)
    });
    // NON_UNIQUE is typed BOOLEAN, while TYPE and ORDINAL_POSITION are SMALLINT.
    indexInfoColumns = (new ColumnDef[] {new ColumnDef("TABLE_CAT", 255, Types.VARCHAR), new ColumnDef("TABLE_SCHEM", 255, Types.VARCHAR), new ColumnDef("TABLE_NAME", 255, Types.VARCHAR), new ColumnDef("NON_UNIQUE", 255, Types.BOOLEAN), new ColumnDef("INDEX_QUALIFIER", 255, Types.VARCHAR), new ColumnDef("INDEX_NAME", 255, Types.VARCHAR), new ColumnDef("TYPE", 5, Types.SMALLINT), new ColumnDef("ORDINAL_POSITION", 5, Types.SMALLINT), 
        new ColumnDef("COLUMN_NAME", 255, Types.VARCHAR), new ColumnDef("ASC_OR_DESC", 5, Types.VARCHAR), new ColumnDef("CARDINALITY", 12, Types.INTEGER), new ColumnDef("PAGES", 32, Types.INTEGER), new ColumnDef("FILTER_CONDITION", 255, Types.VARCHAR)
    });
    tableTypesColumns = (new ColumnDef[] {new ColumnDef("TABLE_TYPE", 5, Types.VARCHAR)});
    schemasColumns = (new ColumnDef[] {new ColumnDef("TABLE_SCHEM", 255, Types.VARCHAR), new ColumnDef("TABLE_CATALOG", 255, Types.VARCHAR)});
    primaryKeysColumns = (new ColumnDef[] {new ColumnDef("TABLE_CAT", 255, Types.VARCHAR), new ColumnDef("TABLE_SCHEM", 255, Types.VARCHAR), new ColumnDef("TABLE_NAME", 255, Types.VARCHAR), new ColumnDef("COLUMN_NAME", 512, Types.VARCHAR), new ColumnDef("KEY_SEQ", 5, Types.SMALLINT), new ColumnDef("PK_NAME", 32, Types.VARCHAR)});
    exportedKeysColumns = (new ColumnDef[] {
        new ColumnDef("PKTABLE_CAT", 255, Types.VARCHAR), new ColumnDef("PKTABLE_SCHEM", 255, Types.VARCHAR), new ColumnDef("PKTABLE_NAME", 255, Types.VARCHAR), new ColumnDef("PKCOLUMN_NAME", 512, Types.VARCHAR), new ColumnDef("FKTABLE_CAT", 512, Types.VARCHAR), new ColumnDef("FKTABLE_SCHEM", 512, Types.VARCHAR), new ColumnDef("FKTABLE_NAME", 512, Types.VARCHAR), new ColumnDef("FKCOLUMN_NAME", 512, Types.VARCHAR), 
        new ColumnDef("KEY_SEQ", 5, Types.SMALLINT), new ColumnDef("UPDATE_RULE", 5, Types.SMALLINT), new ColumnDef("DELETE_RULE", 5, Types.SMALLINT), new ColumnDef("FK_NAME", 32, Types.VARCHAR), new ColumnDef("PK_NAME", 32, Types.VARCHAR), new ColumnDef("DEFERRABILITY", 5, Types.SMALLINT)
    });
    // The three reserved columns, each with size 0, take positions 4 to 6, so REMARKS is the
    // seventh column and PROCEDURE_TYPE the eighth.
    proceduresColumns = (new ColumnDef[] {new ColumnDef("PROCEDURE_CAT", 255, Types.VARCHAR), new ColumnDef("PROCEDURE_SCHEM", 255, Types.VARCHAR), new ColumnDef("PROCEDURE_NAME", 512, Types.VARCHAR), new ColumnDef("reserved1", 0, Types.VARCHAR), new ColumnDef("reserved2", 0, Types.VARCHAR), new ColumnDef("reserved3", 0, Types.VARCHAR), new ColumnDef("REMARKS", 512, Types.VARCHAR), new ColumnDef("PROCEDURE_TYPE", 5, Types.SMALLINT), new ColumnDef("SPECIFIC_NAME", 512, Types.VARCHAR)});
    procedureColumnsColumns = (new ColumnDef[] {
        new ColumnDef("PROCEDURE_CAT", 255, Types.VARCHAR), new ColumnDef("PROCEDURE_SCHEM", 255, Types.VARCHAR), new ColumnDef("PROCEDURE_NAME", 512, Types.VARCHAR), new ColumnDef("COLUMN_NAME", 512, Types.VARCHAR), new ColumnDef("COLUMN_TYPE", 5, Types.SMALLINT), new ColumnDef("DATA_TYPE", 12, Types.INTEGER), new ColumnDef("TYPE_NAME", 32, Types.VARCHAR), new ColumnDef("PRECISION", 12, Types.VARCHAR), new ColumnDef("LENGTH", 32, Types.INTEGER), new ColumnDef("SCALE", 5, Types.SMALLINT), 
        new ColumnDef("RADIX", 5, Types.SMALLINT), new ColumnDef("NULLABLE", 5, Types.SMALLINT), new ColumnDef("REMARKS", 512, Types.VARCHAR), new ColumnDef("COLUMN_DEF", 255, Types.VARCHAR), new ColumnDef("SQL_DATA_TYPE", 12, Types.INTEGER), new ColumnDef("SQL_DATETIME_SUB", 32, Types.INTEGER), new ColumnDef("CHAR_OCTET_LENGTH", 12, Types.INTEGER), new ColumnDef("ORDINAL_POSITION", 12, Types.INTEGER), new ColumnDef("IS_NULLABLE", 5, Types.VARCHAR), new ColumnDef("SPECIFIC_NAME", 255, Types.VARCHAR)
    });
    // The function layouts type their text columns as LONGVARCHAR, unlike the VARCHAR used by most
    // other layouts.
    functionColumnsColumns = (new ColumnDef[] {
        new ColumnDef("FUNCTION_CAT", 255, Types.LONGVARCHAR), new ColumnDef("FUNCTION_SCHEM", 255, Types.LONGVARCHAR), new ColumnDef("FUNCTION_NAME", 255, Types.LONGVARCHAR), new ColumnDef("COLUMN_NAME", 255, Types.LONGVARCHAR), new ColumnDef("COLUMN_TYPE", 5, Types.SMALLINT), new ColumnDef("DATA_TYPE", 32, Types.INTEGER), new ColumnDef("TYPE_NAME", 255, Types.LONGVARCHAR), new ColumnDef("PRECISION", 255, Types.LONGVARCHAR), new ColumnDef("LENGTH", 255, Types.LONGVARCHAR), new ColumnDef("SCALE", 5, Types.SMALLINT), 
        new ColumnDef("RADIX", 5, Types.SMALLINT), new ColumnDef("NULLABLE", 5, Types.SMALLINT), new ColumnDef("REMARKS", 255, Types.LONGVARCHAR), new ColumnDef("CHAR_OCTET_LENGTH", 32, Types.INTEGER), new ColumnDef("ORDINAL_POSITION", 32, Types.INTEGER), new ColumnDef("IS_NULLABLE", 255, Types.LONGVARCHAR), new ColumnDef("SPECIFIC_NAME", 255, Types.LONGVARCHAR)
    });
    functionsColumns = (new ColumnDef[] {new ColumnDef("FUNCTION_CAT", 255, Types.LONGVARCHAR), new ColumnDef("FUNCTION_SCHEM", 255, Types.LONGVARCHAR), new ColumnDef("FUNCTION_NAME", 255, Types.LONGVARCHAR), new ColumnDef("REMARKS", 255, Types.LONGVARCHAR), new ColumnDef("FUNCTION_TYPE", 5, Types.SMALLINT), new ColumnDef("SPECIFIC_NAME", 255, Types.LONGVARCHAR)});
    superTablesColumns = (new ColumnDef[] {new ColumnDef("TABLE_CAT", 255, Types.VARCHAR), new ColumnDef("TABLE_SCHEM", 255, Types.VARCHAR), new ColumnDef("TABLE_NAME", 255, Types.VARCHAR), new ColumnDef("SUPERTABLE_NAME", 32, Types.VARCHAR)});
    superTypesColumns = (new ColumnDef[] {new ColumnDef("TYPE_CAT", 255, Types.VARCHAR), new ColumnDef("TYPE_SCHEM", 255, Types.VARCHAR), new ColumnDef("TYPE_NAME", 255, Types.VARCHAR), new ColumnDef("SUPERTYPE_CAT", 255, Types.VARCHAR), new ColumnDef("SUPERTYPE_SCHEM", 255, Types.VARCHAR), new ColumnDef("SUPERTYPE_NAME", 32, Types.VARCHAR)});
    // CASE_SENSITIVE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE and AUTO_INCREMENT are BOOLEAN with
    // size 3, and the scale limits are INTEGER with size 5.
    typeInfoColumns = (new ColumnDef[] {
        new ColumnDef("TYPE_NAME", 255, Types.VARCHAR), new ColumnDef("DATA_TYPE", 12, Types.INTEGER), new ColumnDef("PRECISION", 12, Types.INTEGER), new ColumnDef("LITERAL_PREFIX", 255, Types.VARCHAR), new ColumnDef("LITERAL_SUFFIX", 255, Types.VARCHAR), new ColumnDef("CREATE_PARAMS", 255, Types.VARCHAR), new ColumnDef("NULLABLE", 5, Types.INTEGER), new ColumnDef("CASE_SENSITIVE", 3, Types.BOOLEAN), new ColumnDef("SEARCHABLE", 5, Types.INTEGER), new ColumnDef("UNSIGNED_ATTRIBUTE", 3, Types.BOOLEAN), 
        new ColumnDef("FIXED_PREC_SCALE", 3, Types.BOOLEAN), new ColumnDef("AUTO_INCREMENT", 3, Types.BOOLEAN), new ColumnDef("LOCAL_TYPE_NAME", 255, Types.VARCHAR), new ColumnDef("MINIMUM_SCALE", 5, Types.INTEGER), new ColumnDef("MAXIMUM_SCALE", 5, Types.INTEGER), new ColumnDef("SQL_DATA_TYPE", 12, Types.INTEGER), new ColumnDef("SQL_DATETIME_SUB", 12, Types.INTEGER), new ColumnDef("NUM_PREC_RADIX", 12, Types.INTEGER)
    });
    udtsColumns = (new ColumnDef[] {new ColumnDef("TYPE_CAT", 255, Types.VARCHAR), new ColumnDef("TYPE_SCHEM", 255, Types.VARCHAR), new ColumnDef("TYPE_NAME", 255, Types.VARCHAR), new ColumnDef("CLASS_NAM", 255, Types.VARCHAR), new ColumnDef("DATA_TYPE", 12, Types.INTEGER), new ColumnDef("REMARKS", 255, Types.VARCHAR), new ColumnDef("BASE_TYPE", 5, Types.SMALLINT)});
    // COLUMN_NAME and TYPE_NAME are CHAR here, whereas bestRowIdColumns types the same columns as
    // VARCHAR.
    versionColumnsColumns = (new ColumnDef[] {new ColumnDef("SCOPE", 5, Types.SMALLINT), new ColumnDef("COLUMN_NAME", 32, Types.CHAR), new ColumnDef("DATA_TYPE", 5, Types.INTEGER), new ColumnDef("TYPE_NAME", 16, Types.CHAR), new ColumnDef("COLUMN_SIZE", 16, Types.INTEGER), new ColumnDef("BUFFER_LENGTH", 16, Types.INTEGER), new ColumnDef("DECIMAL_DIGITS", 16, Types.SMALLINT), new ColumnDef("PSEUDO_COLUMN", 5, Types.SMALLINT)});
    typePrivilegesColumns = (new ColumnDef[] {new ColumnDef("TYPE_CAT", 255, Types.VARCHAR), new ColumnDef("TYPE_SCHEM", 255, Types.VARCHAR), new ColumnDef("TYPE_NAME", 255, Types.VARCHAR), new ColumnDef("GRANTOR", 255, Types.VARCHAR), new ColumnDef("GRANTEE", 255, Types.VARCHAR), new ColumnDef("PRIVILEGE", 255, Types.VARCHAR), new ColumnDef("IS_GRANTABLE", 255, Types.VARCHAR)});
  }
}
