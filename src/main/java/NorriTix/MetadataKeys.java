/*
 * Groups the string keys used for metadata entries as public constants, so code that reads or
 * writes such entries spells each key in one place. Every constant is a static final String. For
 * most of them, the value is the field name without its Key suffix and with a capital first
 * letter. A few values break that pattern in letter case or with a leading '@', as noted below.
 */
package NorriTix;

/**
 * The class has no methods or instance state; its constants are read as MetadataKeys.name.
 */
public class MetadataKeys {
	 public static final String idKey = "Id";
	    public static final String columnNameKey = "ColumnName";
	    public static final String indexNameKey = "IndexName";
	    public static final String indexTypeKey = "IndexType";
	    public static final String columnOrdinalKey = "ColumnOrdinal";
	    public static final String ordinalKey = "Ordinal";
	    public static final String catalogNameKey = "CatalogName";
	    public static final String schemaNameKey = "SchemaName";
	    public static final String tableNameKey = "TableName";
	    /**
	     * The Base* keys are distinct strings from their plain counterparts, so BaseColumnName and
	     * ColumnName never name the same entry.
	     */
	    public static final String baseServerNameKey = "BaseServerName";
	    public static final String baseSchemaNameKey = "BaseSchemaName";
	    public static final String baseCatalogNameKey = "BaseCatalogName";
	    public static final String baseTableNameKey = "BaseTableName";
	    public static final String baseColumnNameKey = "BaseColumnName";
	    public static final String procedureNameKey = "ProcedureName";
	    public static final String procedureTypeKey = "ProcedureType";
	    public static final String parameterNameKey = "ParameterName";
	    public static final String directionKey = "Direction";
	    /**
	     * The value spells DB in capitals although the field name writes Db; allowDbNullKey and
	     * isOwnedByDbKey follow the same spelling.
	     */
	    public static final String isDbGeneratedKey = "IsDBGenerated";
	    public static final String columnSizeKey = "ColumnSize";
	    public static final String isLongKey = "IsLong";
	    public static final String isKeyKey = "IsKey";
	    public static final String isArrayKey = "IsArray";
	    public static final String isRowVersionKey = "IsRowVersion";
	    public static final String tableTypeKey = "TableType";
	    public static final String isNullableKey = "IsNullable";
	    public static final String isRequiredKey = "IsRequired";
	    public static final String isExpressionKey = "IsExpression";
	    public static final String isHiddenKey = "IsHidden";
	    public static final String isReadOnlyKey = "IsReadOnly";
	    public static final String isUpdateableKey = "IsUpdateable";
	    public static final String descriptionKey = "Description";
	    public static final String isAutoIncrementKey = "IsAutoIncrement";
	    public static final String isUniqueKey = "IsUnique";
	    public static final String nonVersionedProviderTypeKey = "NonVersionedProviderType";
	    /**
	     * AllowDBNull is a separate key from IsNullable and IsRequired above, even though all
	     * three concern nullability.
	     */
	    public static final String allowDbNullKey = "AllowDBNull";
	    public static final String providerTypeKey = "ProviderType";
	    public static final String numericScaleKey = "NumericScale";
	    public static final String numericPrecisionKey = "NumericPrecision";
	    public static final String referencesKey = "References";
	    public static final String normalizedKey = "Normalized";
	    public static final String systemDataTypeKey = "SystemDataType";
	    public static final String dataTypeNameKey = "DataTypeName";
	    public static final String isOwnedByDbKey = "IsOwnedByDB";
	    /**
	     * These four values start with '@' and are entirely lower case, unlike the PascalCase keys
	     * around them, so none of them can equal a PascalCase key built from the same words.
	     */
	    public static final String isNonQueryKey = "@isnonquery";
	    public static final String isErrorKey = "@iserror";
	    public static final String isSchemaKey = "@isschema";
	    public static final String affectedRowsKey = "@affectedrows";
	    public static final String lastInsertIdKey = "LastInsertId";
	    public static final String errorCodeKey = "ErrorCode";
	    public static final String errorMessageKey = "ErrorMessage";
	    public static final String propertiesKey = "Properties";
	    /**
	     * This value starts in lower case, and the next one is entirely lower case, while
	     * InternalTableName after it is PascalCase; each must be used exactly as written here.
	     */
	    public static final String useIndependentTimeKey = "useIndependentTime";
	    public static final String internalColumnNameKey = "internalcolumnname";
	    public static final String internalTableNameKey = "InternalTableName";
	    public static final String dataSourceDataTypeKey = "DataSourceDataType";
	    public static final String isPseudoTableKey = "IsPseudoTable";
	    public static final String isPseudoColumnKey = "IsPseudoColumn";
	    public static final String isUnsignedKey = "IsUnsigned";
	    public static final String excludeEmbeddedSchemasKey = "ExcludeEmbeddedSchemas";
	    public static final String valueKey = "Value";
	    public static final String supportGetDeletedKey = "SupportGetDeleted";
	    public static final String isResultOutputKey = "IsResultOutput";
	    public static final String primaryKeyNameKey = "PrimaryKeyName";

}
