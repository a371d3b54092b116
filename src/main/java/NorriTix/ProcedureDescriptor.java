package NorriTix;

/**
 * A procedure as a listing of procedures gives it (ProcedureCollection): the catalog, schema,
 * name, type and remarks of the JDBC procedure listing, readable by field name.
 */
public class ProcedureDescriptor extends ProcedureInfo {
    public ProcedureDescriptor(String catalog, String schema, String name, String description, RsbScriptBuilder script) {
        super(catalog, schema, name, description, script);
    }

    public String getCatalogName() {
        return getCatalog();
    }

    public String getSchemaName() {
        return getSchema();
    }

    public String getProcedureName() {
        return getName();
    }

    /**
     * Every procedure returns a result, as the JDBC procedure listing reports.
     */
    public String getProcedureType() {
        return String.valueOf(java.sql.DatabaseMetaData.procedureReturnsResult);
    }

    public String getRemarks() {
        return getDescription();
    }

    /**
     * The value of the field of the name given in any case (CatalogName, SchemaName,
     * ProcedureName, ProcedureType, Remarks); null for another name.
     */
    public String getFieldValue(String fieldName) {
        String[] names = { "CatalogName", "SchemaName", "ProcedureName", "ProcedureType", "Remarks" };
        String[] values = getFieldValues();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(fieldName)) {
                return values[i];
            }
        }
        return null;
    }

    public String[] getFieldValues() {
        return new String[] { getCatalogName(), getSchemaName(), getProcedureName(), getProcedureType(), getRemarks() };
    }

    /**
     * A procedure its script marks hidden (other:ishidden), which listings leave out.
     */
    public boolean isInternal() {
        return getScript() != null && StringUtils.toBoolean(getScript().getInfo().getInfoAttr("other:ishidden"), false);
    }
}
