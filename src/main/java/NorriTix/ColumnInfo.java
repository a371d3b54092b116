package NorriTix;

import java.util.Hashtable;
import java.util.List;

/**
 * Describes a column: its position, owning table, type, size, flags and
 * additional properties.
 */
public class ColumnInfo implements ColumnMetadata {
	/**
	 * 1024 * 64 = 65536 bytes.
	 */
	private static final int BUFFER_LIMIT = 1024 * 64;

	/**
	 * SQL type codes, as in java.sql.Types.
	 */
	public static final int UNKNOWN_TYPE = -99;
	public static final int BINARY = -2;
	public static final int VARBINARY = -3;
	public static final int LONGVARBINARY = -4;
	public static final int BLOB = 2004;
	public static final int BOOLEAN = 16;
	public static final int DATE = 91;
	public static final int TIMESTAMP = 93;
	public static final int DECIMAL = 3;
	public static final int DOUBLE = 8;
	public static final int TINYINT = -6;
	public static final int SMALLINT = 5;
	public static final int INTEGER = 4;
	public static final int BIGINT = -5;
	public static final int FLOAT = 6;
	public static final int VARCHAR = 12;
	public static final int TIME = 92;
	public static final int OTHER = 2000;
	public static final int NUMERIC = 2;
	public static final int MAX_CODE = 66647;

	/**
	 * Bit flags used to store values in the ColumnInfo flags property.
	 */
	public static final byte FLAG_READ_ONLY = 0x1;
	public static final byte FLAG_WRITABLE = 0x2;
	public static final byte FLAG_DEFINITELY_WRITABLE = 0x4;
	public static final byte FLAG_SIGNED = 0x8;
	public static final byte FLAG_UNSIGNED = 0x10;
	public static final byte FLAG_AUTO_INCREMENT = 0x20;
	/**
	 * Each flag is one bit, 0x01 through 0x40; an eighth flag 0x80 would not fit a byte constant
	 * without a cast. The is* getters each test one bit.
	 */
	public static final byte FLAG_SEARCHABLE = 0x40;

	/**
	 * These three values match the nullability codes of java.sql.DatabaseMetaData: columnNoNulls,
	 * columnNullable and columnNullableUnknown.
	 */
	public static final int NO_NULLS = 0;

	public static final int NULLABLE = 1;

	public static final int NULLABLE_UNKNOWN = 2;

	public static final int TYPE_ORDINAL_LIMIT = 3;

	/**
	 * All fields are final and assigned only in the protected constructor, so changing a column
	 * means building a new instance.
	 */
	protected final int ordinal;
	protected final String catalog;
	protected final String schema;
	protected final String tableName;
	protected final String remarks;
	protected final int dataType;
	protected final int columnSize;
	protected final int decimalDigits;
	protected final int numPrecRadix;
	protected final int nullable;
	protected final byte flags;
	protected final String defaultValue;
	protected final String sourceName;
	protected final List<String> values;

	public ColumnInfo(String name, String alias) {
		this(-1, "", "", "", "", name, alias, VARCHAR, OTHER, 0, 0, false,
				false, false, true, true, false, false, null, null, null);
	}

	public ColumnInfo(String name, int type, int size) {
		this(-1, "", "", "", "", name, null, type, size, 0, 0, 0, false, false, false,
				true, true, false, false, null, null, null);
	}

	public ColumnInfo(String name, String alias, int type, int size) {
		this(-1, "", "", "", "", name, alias, type, size, 0, 0, 0, false, false, false,
				true, true, false, false, null, null, null);
	}

	public ColumnInfo(int position, String tableName, String name, String remarks,
			String sysType, int type, int size) {
		this(position, "", "", tableName, name, remarks, sysType, type, size, 0, 0, 0, false,
				false, false, true, true, false, false, null, null, null);
	}

	public ColumnInfo(String tableName, String name, String remarks, String sysType,
			int type, int size) {
		this(-1, "", "", tableName, name, remarks, sysType, type, size, 0, 0, 0, false,
				false, false, true, true, false, false, null, null, null);
	}

	/**
	 * Keeps every stored property of ci except the position; the values list is the same object,
	 * not a copy.
	 */
	public ColumnInfo(int position, ColumnInfo ci) {
		this(position, ci.catalog, ci.schema, ci.tableName, null, ci.remarks,
				null, ci.dataType, ci.columnSize, ci.decimalDigits, ci.numPrecRadix,
				ci.nullable, ci.flags, ci.defaultValue, ci.sourceName, ci.values);
	}

	/**
	 * Replaces the position and table name; the values list is shared with ci.
	 */
	public ColumnInfo(int position, String tableName, String name, ColumnInfo ci) {
		this(position, ci.catalog, ci.schema, tableName, name, ci.remarks, null,
				ci.dataType, ci.columnSize, ci.decimalDigits, ci.numPrecRadix,
				ci.nullable, ci.flags, ci.defaultValue, ci.sourceName, ci.values);
	}

	/**
	 * Replaces position, table name and remarks; the values list is shared with ci.
	 */
	public ColumnInfo(int position, String tableName, String name, String remarks,
			String sysType, ColumnInfo ci) {
		this(position, ci.catalog, ci.schema, tableName, name, remarks, sysType,
				ci.dataType, ci.columnSize, ci.decimalDigits, ci.numPrecRadix,
				ci.nullable, ci.flags, ci.defaultValue, ci.sourceName, ci.values);
	}

	/**
	 * The table name and the remarks are each passed twice to the full constructor.
	 */
	public ColumnInfo(int position, String catalog, String schema,
			String tableName, String remarks, int sqlType, int scale, int precision,
			int nullable, boolean readOnly, boolean writable,
			boolean definitelyWritable, boolean signed, boolean unsigned,
			boolean autoIncremented, boolean searchable, String defaultValue,
			String name2, Hashtable options) {
		// Ends in the constructor that uses size 0, so columnSize is 0, or 1 for BINARY and
		// VARBINARY.
		this(position, catalog, schema, tableName, tableName, remarks, remarks,
				sqlType, scale, precision, nullable, readOnly, writable,
				definitelyWritable, signed, unsigned, autoIncremented, searchable,
				defaultValue, name2, options);
	}

	/**
	 * Properties come only from overrides: null is passed as the base list, whereas
	 * copyWithOptions passes ci.values.
	 */
	public ColumnInfo(ColumnInfo source, Hashtable overrides) {
		this(source.ordinal, source.catalog, source.schema, source.tableName,
				null, source.remarks, null, source.dataType, source.columnSize,
				source.decimalDigits, source.numPrecRadix, source.nullable,
				source.flags, source.defaultValue, source.sourceName,
				ValueUtils.optionsToValues(null, overrides));
	}

	/**
	 * Creates a column with a size of 0.
	 */
	public ColumnInfo(int position, String catalog, String schema,
			String tableName, String name, String remarks, String type, int sqlType,
			int scale, int precision, int nullable, boolean readOnly,
			boolean writable, boolean definitelyWritable, boolean signed,
			boolean unsigned, boolean autoIncremented, boolean searchable,
			String defaultValue, String name2, Hashtable options) {
		// Inserts size 0; scale and precision become the decimal digits and the radix.
		this(position, catalog, schema, tableName, name, remarks, type, sqlType,
				0, scale, precision, nullable, readOnly, writable, definitelyWritable,
				signed, unsigned, autoIncremented, searchable, defaultValue, name2,
				options);
	}

	public ColumnInfo(int position, String catalog, String schema,
			String tableName, String name, String remarks, String type, int sqlType,
			int size, int decimalDigits, int numPrecRadix, int nullable,
			boolean readOnly, boolean writable, boolean definitelyWritable,
			boolean signed, boolean unsigned, boolean autoIncremented,
			boolean searchable, String defaultValue, String name2, Hashtable options) {
		// The seven booleans are packed into one flags byte; options become the values list with
		// no base list.
		this(position, catalog, schema, tableName, name, remarks, type, sqlType,
				size, decimalDigits, numPrecRadix, nullable, ValueUtils
						.encodeFlags(readOnly, writable, definitelyWritable, signed,
								unsigned, autoIncremented, searchable),
				defaultValue, name2, ValueUtils.optionsToValues(null, options));
	}

	public ColumnInfo(int position, String catalog, String schema,
			String tableName, String remarks, int sqlType, int size, int scale, int precision,
			int nullable, boolean readOnly, boolean writable,
			boolean definitelyWritable, boolean signed, boolean unsigned,
			boolean autoIncremented, boolean searchable, String defaultValue,
			String sourceName, List<String> values) {
		// The values list is stored as given, without conversion.
		this(position, catalog, schema, tableName, null, remarks, null, sqlType,
				size, scale, precision, nullable, ValueUtils.encodeFlags(readOnly,
						writable, definitelyWritable, signed, unsigned,
						autoIncremented, searchable), defaultValue, sourceName, values);
	}

	protected ColumnInfo(int position, String catalog, String schema,
			String tableName, String name, String remarks, String type, int sqlType,
			int size, int scale, int precision, int nullable, byte flags,
			String defaultValue, String name2, List<String> values) {
		this.ordinal = position;
		this.catalog = catalog;
		this.schema = schema;
		this.tableName = tableName;
		this.remarks = remarks;
		// Set before the size check below, which reads this field.
		this.dataType = sqlType;
		// Binary columns without a size get a size of 1
		if ((dataType == BINARY || dataType == VARBINARY)
				&& size == 0) {
			// Only BINARY and VARBINARY with size 0 are changed; LONGVARBINARY and BLOB keep 0,
			// and other sizes are kept as given.
			this.columnSize = 1;
		} else {
			this.columnSize = size;
		}

		this.decimalDigits = scale;
		this.numPrecRadix = precision;
		this.nullable = nullable;
		this.flags = flags;
		this.defaultValue = defaultValue;
		this.sourceName = name2;
		this.values = values;
	}

	/**
	 * The values list comes from ci and is shared; every other field comes from the arguments.
	 */
	public static ColumnInfo copyWithValues(ColumnInfo ci, int position,
			String catalog, String schema, String name, String tableName,
			String remarks, String sysType, int type, int size, int scale,
			int precision, int nullable, boolean readOnly, boolean writable,
			boolean definitelyWritable, boolean signed, boolean unsigned,
			boolean autoIncremented, boolean searchable, String defaultValue,
			String name2) {
		return new ColumnInfo(position, catalog, schema, tableName, name,
				remarks, sysType, type, size, scale, precision, nullable, ValueUtils
						.encodeFlags(readOnly, writable, definitelyWritable, signed,
								unsigned, autoIncremented, searchable),
				defaultValue, name2, ci.values);
	}

	/**
	 * Copies every field of ci, and passes ci.values as the base list together with overrides to
	 * ValueUtils.optionsToValues.
	 */
	public static ColumnInfo copyWithOptions(ColumnInfo ci, Hashtable overrides) {
		return new ColumnInfo(ci.ordinal, ci.catalog, ci.schema, ci.tableName,
				null, ci.remarks, null, ci.dataType, ci.columnSize,
				ci.decimalDigits, ci.numPrecRadix, ci.nullable, ci.flags,
				ci.defaultValue, ci.sourceName, ValueUtils.optionsToValues(ci.values,
						overrides));
	}
	/**
	 * Returns the ordinal position of this column.
	 */
	public int getOrdinal() {
		return ordinal;
	}

	/**
	 * Returns the catalog of the column.
	 */
	public String getCatalog() {
		return catalog;
	}

	/**
	 * Returns the schema of the column
	 */
	public String getSchema() {
		return schema;
	}

	/**
	 * Returns the Table Name of the given column.
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * Returns the Remarks of the given column.
	 */
	public String getRemarks() {
		return remarks;
	}

	/**
	 * Returns the Data Type of the given column.
	 */
	public int getDataType() {
		return dataType;
	}

	/**
	 * Returns the column size.
	 */
	public int getColumnSize() {
		return columnSize;
	}

	/**
	 * Returns the number of decimal digits of the given column.
	 */
	public int getDecimalDigits() {
		return decimalDigits;
	}

	/**
	 * Returns the Numeric Precision Radix of the given column.
	 */
	public int getNumPrecRadix() {
		return numPrecRadix;
	}

	/**
	 * Returns the nullable variable of the given column.
	 */
	public int getNullable() {
		return nullable;
	}

	/**
	 * Returns the SystemDataType property, or null when the column has no properties.
	 */
	public String getSystemDataType() {
		// Checked here because getProperty passes the list to ValueUtils.lookup without a null
		// check.
		if (values == null) {
			return null;
		}
		return getProperty("SystemDataType");
	}

	/**
	 * Indicates whether the given column is Auto Increment column or not.
	 */
	public boolean isAutoIncrement() {
		return ((flags & FLAG_AUTO_INCREMENT) != 0);
	}

	/**
	 * Indicates whether the given column is searchable or not.
	 */
	public boolean isSearchable() {
		return ((flags & FLAG_SEARCHABLE) != 0);
	}

	/**
	 * Indicates whether the given column is readonly or not.
	 */
	public boolean isReadOnly() {
		return ((flags & FLAG_READ_ONLY) != 0);
	}

	/**
	 * Indicates whether the given column is writable or not.
	 */
	public boolean isWritable() {
		return ((flags & FLAG_WRITABLE) != 0);
	}

	/**
	 * Indicates whether the given column is definitely writable or not.
	 */
	public boolean isDefinitelyWritable() {
		return ((flags & FLAG_DEFINITELY_WRITABLE) != 0);
	}

	/**
	 * Indicates whether the given column is signed or not.
	 */
	public boolean isSigned() {
		return ((flags & FLAG_SIGNED) != 0);
	}

	/**
	 * Indicates whether the given column is unsigned or not.
	 */
	public boolean isUnsigned() {
		return ((flags & FLAG_UNSIGNED) != 0);
	}

	/**
	 * The table the column comes from; ColumnFilter keeps a base table apart from it.
	 */
	public String getBaseTableName() {
		return tableName;
	}

	/**
	 * The sub-type a ColumnFilter is made with, kept in the size slot.
	 */
	public int getSubType() {
		return columnSize;
	}

	/**
	 * The precision, kept in the radix slot.
	 */
	public int getPrecision() {
		return numPrecRadix;
	}

	/**
	 * Whether the values compare in case; a ColumnFilter keeps this in the read-only flag.
	 */
	public boolean isCaseSensitive() {
		return isReadOnly();
	}

	/**
	 * Whether the column can be selected; a ColumnFilter keeps this in the searchable flag.
	 */
	public boolean isSelectable() {
		return isSearchable();
	}

	/**
	 * Whether the values are unique; a ColumnFilter keeps this in the auto-increment flag.
	 */
	public boolean isUnique() {
		return isAutoIncrement();
	}

	/**
	 * Returns the default value of the given column.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Return the Source name of the given column
	 */
	public String getSourceName() {
		return sourceName;
	}

	/**
	 * Always returns null.
	 */
	public String getDescription() {
		return null;
	}

	/**
	 * Always returns null.
	 */
	public String getAlias() {
		return null;
	}

	/**
	 * Returns the value of the named property.
	 */
	@Override
	public String getProperty(String name) {
		return ValueUtils.lookup(values, name);
	}

	/**
	 * Return all name=value pairs for all properties.
	 */
	@Override
	public String[] getValues() {
		return ValueUtils.toArray(values);
	}

	/**
	 * Clones the ColumnInfo.
	 */
	@Override
	public ColumnInfo clone() {
		// Shallow copy: the clone shares the values list with this column.
		return new ColumnInfo(ordinal, catalog, schema, tableName, null, remarks,
				null, dataType, columnSize, decimalDigits, numPrecRadix, nullable,
				flags, defaultValue, sourceName, values);
	}

	List<String> getValueList() {
		return values;
	}
	
	/**
	 * Returns the type name of an SQL type code, or an empty string for other codes.
	 */
	private static String sqlTypeName(int dataType) {
		// TIMESTAMP maps to "datetime", VARCHAR to "string" and OTHER to "object". LONGVARBINARY,
		// BLOB, UNKNOWN_TYPE and any other code give the empty string.
		String typeName = "";
		switch (dataType) {
		case BIGINT:
			typeName = "bigint";
			break;
		case DATE:
			typeName = "date";
			break;
		case DECIMAL:
			typeName = "decimal";
			break;
		case DOUBLE:
			typeName = "double";
			break;
		case FLOAT:
			typeName = "float";
			break;
		case INTEGER:
			typeName = "integer";
			break;
		case TIME:
			typeName = "time";
			break;
		case NUMERIC:
			typeName = "numeric";
			break;
		case OTHER:
			typeName = "object";
			break;
		case SMALLINT:
			typeName = "smallint";
			break;
		case TIMESTAMP:
			typeName = "datetime";
			break;
		case TINYINT:
			typeName = "tinyint";
			break;
		case VARCHAR:
			typeName = "string";
			break;
		case BINARY:
			typeName = "binary";
			break;
		case VARBINARY:
			typeName = "varbinary";
			break;
		case BOOLEAN:
			typeName = "boolean";
			break;
		}
		return typeName;
	}	
}
