/*
 * Names the columns of a data-type catalog table and builds an in-memory result set from column
 * specs and row vectors. The string constants are column labels, and COLUMN_DEFINITIONS pairs ten
 * of them with a size and a java.sql.Types code. buildResultSet turns any such spec array into
 * ColumnFilter keys, then copies each row vector into an InMemoryResultSet built on those keys.
 */
package NorriTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DataTypeCatalog
{
	public static final String TABLE_NAME = "sys_datatypes";

	public static final String TYPE_NAME = "TypeName";
	public static final String PROVIDER_DB_TYPE = "ProviderDbType";
	public static final String COLUMN_SIZE = "ColumnSize";
	public static final String CREATE_FORMAT = "CreateFormat";
	public static final String CREATE_PARAMETERS = "CreateParameters";
	public static final String DATA_TYPE = "DataType";
	public static final String IS_AUTO_INCREMENTABLE = "IsAutoIncrementable";
	public static final String IS_BEST_MATCH = "IsBestMatch";
	public static final String IS_CASE_SENSITIVE = "IsCaseSensitive";
	public static final String IS_CONCURRENCY_TYPE = "IsConcurrencyType";
	public static final String IS_FIXED_LENGTH = "IsFixedLength";
	public static final String IS_FIXED_PRECISION_SCALE = "IsFixedPrecisionScale";
	public static final String IS_LITERAL_SUPPORTED = "IsLiteralSupported";
	public static final String IS_LONG = "IsLong";
	public static final String IS_NULLABLE = "IsNullable";
	public static final String IS_SEARCHABLE = "IsSearchable";
	public static final String IS_SEARCHABLE_WITH_LIKE = "IsSearchableWithLike";
	public static final String IS_UNSIGNED = "IsUnsigned";
	public static final String LITERAL_PREFIX = "LiteralPrefix";
	public static final String LITERAL_SUFFIX = "LiteralSuffix";
	public static final String MAXIMUM_SCALE = "MaximumScale";
	public static final String MINIMUM_SCALE = "MinimumScale";

	public static final String LENGTH_KEY = "length";
	public static final String MAX_LENGTH_KEY = "max length";
	public static final String PRECISION_KEY = "precision";
	public static final String SCALE_KEY = "scale";

	/**
	 * Every entry uses 255 as its size; only the type code varies: VARCHAR for the text columns,
	 * INTEGER for the numeric ones and BOOLEAN for the two Is flags.
	 */
	public static final ColumnSpec[] COLUMN_DEFINITIONS = new ColumnSpec[]
			{
					new ColumnSpec(TYPE_NAME,255, Types.VARCHAR),
					new ColumnSpec(PROVIDER_DB_TYPE,255,Types.INTEGER),
					new ColumnSpec(COLUMN_SIZE,255,Types.INTEGER),
					new ColumnSpec(CREATE_FORMAT,255,Types.VARCHAR),
					new ColumnSpec(CREATE_PARAMETERS,255,Types.VARCHAR),
					new ColumnSpec(DATA_TYPE,255,Types.VARCHAR),
					new ColumnSpec(IS_FIXED_LENGTH,255,Types.BOOLEAN),
					new ColumnSpec(IS_FIXED_PRECISION_SCALE,255,Types.BOOLEAN),
					new ColumnSpec(MAXIMUM_SCALE,255,Types.INTEGER),
					new ColumnSpec(MINIMUM_SCALE,255,Types.INTEGER),
			};

	/**
	 * Keys are built in the same order as columns, and each row's items are passed in their own
	 * order, so row values line up with the keys by position.
	 */
	public static ExecutionOptions buildResultSet(ColumnSpec[] columns, Vector rows) throws rssbus.RSBException
	{
		ColumnFilter[] keys = new ColumnFilter[columns.length];
		for (int index = 0; index < columns.length; index++)
		{
			// Every key carries the same marker SystemDataType plus the SQL type name that
			// JdbcMetadataColumns gives for that column's type code.
			List<String> properties = new ArrayList<String>();
			properties.add("SystemDataType");
			properties.add(JdbcMetadataColumns.getSqlTypeName(columns[index].type));
			// The column name fills both name slots after the empty strings; the spec's own size
			// field is not passed on, and the remaining literals are the same for every key.
			keys[index] = new ColumnFilter(-1,"",
					"","","",columns[index].name,columns[index].name,columns[index].type,
					0,2000,0,0,false,
					false,false,true,true,false,false,
					null,null,ColumnFilter.properties(properties));
		}
		InMemoryResultSet resultSet = new InMemoryResultSet(keys);
		for (Object row : rows)
		{
			// Each element of rows is cast to Vector, so a row of any other type throws
			// ClassCastException.
			Vector items = (Vector) row;
			resultSet.addRow(items.toArray());
		}
		return resultSet;
	}
}
