/*
 * Typed collection of PrivilegeInfo entries that describe columns, built on ItemCollection. Each
 * column property can be read either by position through getItem or by name through findItem, and
 * the result is the matching field of that entry. indexOf builds a probe entry from the four
 * naming parts and scans with compare, which orders by catalog, schema, table and column name in
 * turn. getFieldValue maps a field name to one of those parts for the base class.
 */
package NorriTix;

import rssbus.RSBException;

public class ColumnMetaList extends ItemCollection<PrivilegeInfo> {
    public ColumnMetaList(PrivilegeInfo[] items) {
        super(items);
    }

    public ColumnMetaList(PrivilegeInfo item) {
        super(item);
    }

    /**
     * Passes an empty array so the collection starts with no items.
     */
    public ColumnMetaList() {
        super(new PrivilegeInfo[0]);
    }

    public PrivilegeInfo getColumn(int index) throws RSBException {
        return getItem(index);
    }

    public PrivilegeInfo getColumn(String name) throws RSBException {
        return findItem(name);
    }

    public String getCatalogName(int index) throws RSBException {
        return getItem(index).getCatalogName();
    }

    public String getCatalogName(String name) throws RSBException {
        return findItem(name).getCatalogName();
    }

    public String getSchemaName(int index) throws RSBException {
        return getItem(index).getSchemaName();
    }

    public String getSchemaName(String name) throws RSBException {
        return findItem(name).getSchemaName();
    }

    public String getTableName(int index) throws RSBException {
        return getItem(index).getTableName();
    }

    public String getTableName(String name) throws RSBException {
        return findItem(name).getTableName();
    }

    public String getColumnName(int index) throws RSBException {
        return getItem(index).getColumnName();
    }

    public String getColumnName(String name) throws RSBException {
        return findItem(name).getColumnName();
    }

    public String getTypeName(int index) throws RSBException {
        return getItem(index).getTypeName();
    }

    public String getTypeName(String name) throws RSBException {
        return findItem(name).getTypeName();
    }

    public int getOrdinal(int index) throws RSBException {
        return getItem(index).getOrdinal();
    }

    public int getOrdinal(String name) throws RSBException {
        return findItem(name).getOrdinal();
    }

    public String getDefaultValue(int index) throws RSBException {
        return getItem(index).getDefaultValue();
    }

    public String getDefaultValue(String name) throws RSBException {
        return findItem(name).getDefaultValue();
    }

    public boolean isNullable(int index) throws RSBException {
        return getItem(index).isNullable();
    }

    public boolean isNullable(String name) throws RSBException {
        return findItem(name).isNullable();
    }

    public boolean isKey(int index) throws RSBException {
        return getItem(index).isKey();
    }

    public boolean isKey(String name) throws RSBException {
        return findItem(name).isKey();
    }

    public int getSize(int index) throws RSBException {
        return getItem(index).getSize();
    }

    public int getSize(String name) throws RSBException {
        return findItem(name).getSize();
    }

    /**
     * Copies the current items into a new array of their present size.
     */
    public PrivilegeInfo[] toArray() throws Exception {
        return this.items.toArray(new PrivilegeInfo[this.items.size()]);
    }

    public int indexOf(String catalogName, String schemaName, String tableName, String columnName) {
        int count = count();
        // Only the four naming parts of the probe matter, because compare reads nothing else; the
        // other arguments do not affect the match.
        PrivilegeInfo target = new PrivilegeInfo(catalogName, schemaName, tableName, null, columnName, false, false, -1, "A", -1, null);
        for (int i = 0; i < count; i++) {
            try {
                // Returns the first position whose column equals the probe on all four parts. An
                // exception while reading one item skips that item, and -1 means no match.
                if (compare(target, getColumn(i)) != 0) {
                    continue;
                }
                return i;
            } catch (Exception e) {
            }
        }
        return -1;
    }

    @Override
    public int compare(PrivilegeInfo a, PrivilegeInfo b) {
        // A null on either side counts as equal.
        if (a == null || b == null) {
            return 0;
        }
        // Parts are compared from widest to narrowest, and the first non-zero result decides; for
        // example, with the same catalog and schema but tables "A" and "B", the table comparison's
        // result is returned.
        int ret = compareText(a.getCatalogName(), b.getCatalogName());
        if (ret != 0) {
            return ret;
        }
        ret = compareText(a.getSchemaName(), b.getSchemaName());
        if (ret != 0) {
            return ret;
        }
        ret = compareText(a.getTableName(), b.getTableName());
        if (ret != 0) {
            return ret;
        }
        return compareText(a.getColumnName(), b.getColumnName());
    }

    @Override
    protected String getFieldValue(PrivilegeInfo item, String fieldName) {
        if (StringUtils.equalsIgnoreCase("CatalogName", fieldName)) {
            return item.getCatalogName();
        }
        if (StringUtils.equalsIgnoreCase("SchemaName", fieldName)) {
            return item.getSchemaName();
        }
        if (StringUtils.equalsIgnoreCase("TableName", fieldName)) {
            return item.getTableName();
        }
        if (StringUtils.equalsIgnoreCase("ColumnName", fieldName)) {
            return item.getColumnName();
        }
        // Any other field name falls back to the table name.
        return item.getTableName();
    }

    @Override
    protected String getKey(PrivilegeInfo column) {
        // No key is given for any column.
        return null;
    }
}
