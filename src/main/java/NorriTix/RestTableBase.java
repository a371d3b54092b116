/*
 * Base for tables whose columns are built from configured name=value parameters and whose query
 * values are resolved from criteria and a parameter list. A subclass fills columns, params and
 * columnOffset; initColumns then turns each parameter into a column at columnOffset plus its
 * position and rebuilds columnIndex, and fillRow writes the matching row cells at the same
 * offsets. The create*Column helpers build column descriptors for this table with a fixed set of
 * flags. resolveValue and resolveText go through resolveAliasedValue into lookupValue, which reads
 * either a named parameter or an evaluated literal.
 */
package NorriTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import rssbus.RSBException;
import rssbus.RSBItem;

abstract class RestTableBase {
    /**
     * Characters that resolveValue escapes with a backslash before testing whether a value is a
     * pattern.
     */
    private static final char[] escapeChars = new char[] { '%', '_', '^', '[', ']', '\\' };

    protected ColumnInfo[] columns;
    /**
     * Index in columns where parameter-derived columns start; initColumns and fillRow both rely on
     * it.
     */
    protected int columnOffset;
    protected RestParam[] params;
    /**
     * Lowercased column remarks mapped to column position, rebuilt by initColumns.
     */
    protected HashMap columnIndex;
    public final String tableName;

    protected RestTableBase(String name) {
        tableName = name;
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }

    public abstract List<RSBItem> select(DbConnection p0, KeyMaterial p1, ParameterList p2) throws Exception;

    /**
     * columns must already hold at least columnOffset + params.length slots or the assignment
     * throws; e.g. offset 3 with two params fills slots 3 and 4.
     */
    protected void initColumns() {
        int idx = columnOffset;
        for (int i = 0; i < params.length; i++) {
            columns[idx + i] = params[i].toColumn(idx + i, tableName);
        }

        columnIndex = indexColumns(columns);
    }

    // Each configured entry has the form "name=value".
    protected RestParam[] parseParams(MetadataOption p0) throws Exception {
        RestParam[] rest = null;
        String[] configParams = ConfigReader.instance.getValues(p0);
        // No configured values yield an empty array rather than null.
        if (configParams == null) {
            return new RestParam[0];
        } else {
            rest = new RestParam[configParams.length];
            for (int i = 0; i < configParams.length; i++) {
                String expr = configParams[i];
                // Splits at the first '=', so "a=b=c" gives name "a" and value "b=c"; both halves
                // are trimmed, and "=x" gives an empty name.
                int idx = expr.indexOf('=');
                if (idx > -1) {
                    String paramName = expr.substring(0, idx).trim();
                    String paramPath = expr.substring(idx + 1).trim();
                    rest[i] = new RestParam(paramName, paramPath);
                } else {
                    // One entry without '=' fails the whole parse; no partial array is returned.
                    throw new RSBException("ParseReference",
                            ExceptionFactory.format("CustomizedSysTableOrViewColumns value is invalid."));
                }
            }
        }
        return rest;
    }

    /**
     * The row must already be sized past columnOffset + params.length for Vector.set. With meta,
     * each cell gets meta's property named by the parameter's value; without it, that value itself
     * is stored.
     */
    protected void fillRow(Vector row, ColumnMetadata meta) {
        if (params != null) {
            int offset = columnOffset;
            for (int i = 0; i < params.length; i++) {
                RestParam rp = params[i];
                if (meta != null) {
                    row.set(offset + i, meta.getProperty(rp.value));
                } else {
                    row.set(offset + i, rp.value);
                }
            }
        }
    }

    /**
     * Same VARCHAR descriptor as createNumericColumn plus the pseudo-column tag list; p1 is passed
     * for both name arguments and p2 for two adjacent size arguments.
     */
    protected ColumnInfo createPseudoColumn(int p0, String p1, int p2) {
        List tags = new ArrayList(2);
        tags.add("IsPseudoColumn");
        tags.add("true");
        return new ColumnFilter(p0, "CData", "REST", tableName, tableName, p1, p1, Types.VARCHAR, 0, p2, p2, 0,
                false, false, false, true, true, false, false, null, null, ColumnFilter.properties(tags));
    }

    protected ColumnInfo createNumericColumn(int p0, String p1, int p2) {
        return new ColumnFilter(p0, "CData", "REST", tableName, tableName, p1, p1, Types.VARCHAR, 0, p2, p2, 0, false,
                false, false, true, true, false, false, null, null, null);

    }

    protected ColumnInfo createIntColumn(int p0, String p1) {
        return new ColumnFilter(p0, "CData", "REST", tableName, tableName, p1, p1, Types.INTEGER, 0, 4, 10, 0, false,
                false, false, true, true, false, false, null, null, null);
    }

    protected ColumnInfo createSmallIntColumn(int p0, String p1) {
        return new ColumnFilter(p0, "CData", "REST", tableName, tableName, p1, p1, Types.SMALLINT, 0, 2, 5, 0, false,
                false, false, true, true, false, false, null, null, null);
    }

    protected ColumnInfo createBigIntColumn(int p0, String p1) {
        return new ColumnFilter(p0, "CData", "REST", tableName, tableName, p1, p1, Types.BIGINT, 0, 8, 19, 0, false,
                false, false, true, true, false, false, null, null, null);
    }

    /**
     * Yields a BOOLEAN column without the pseudo-column tag.
     */
    protected ColumnInfo createColumn(int p0, String p1) {
        return createBooleanColumn(p0, p1, false);
    }

    protected ColumnInfo createBooleanColumn(int p0, String p1, boolean p2) {
        List tags = null;
        // When p2 is false, tags stays null and ColumnFilter.properties receives that null.
        if (p2) {
            tags = new ArrayList();
            tags.add("IsPseudoColumn");
            tags.add("true");
        }
        return new ColumnFilter(p0, "CData", "REST", tableName, tableName, p1, p1, Types.BOOLEAN, 0, 1, 1, 0, false,
                false, false, true, true, false, false, null, null, ColumnFilter.properties(tags));
    }

    protected ColumnInfo createTimestampColumn(int p0, String p1) {
        return new ColumnFilter(p0, "CData", "REST", tableName, tableName, p1, p1, Types.TIMESTAMP, 0, 8, 0, 7, false,
                false, false, true, true, false, false, null, null, null);
    }

    /**
     * Keys are lowercased remarks, so lookups must lowercase too; when two columns share remarks,
     * the later position wins.
     */
    @SuppressWarnings("unchecked")
    protected HashMap indexColumns(ColumnInfo[] p0) {
        HashMap map = new HashMap();
        for (int i = 0; i < p0.length; i++) {
            map.put(p0[i].getRemarks().toLowerCase(), i);
        }
        return map;
    }

    /**
     * rawValue comes from an attribute-only lookup; when that finds nothing, unescapedValue falls
     * back to the unrestricted lookup and may still be null.
     */
    protected ResolvedValue resolveValue(KeyMaterial p0, String p1, ParameterList p2) throws Exception {
        ResolvedValue value = new ResolvedValue();
        value.rawValue = this.resolveAliasedValue(p0, p1, p2, true);
        StringBuilder sb = new StringBuilder();
        if (value.rawValue == null) {
            value.unescapedValue = this.resolveText(p0, p1, p2);
        } else {
            // The raw value, with each escapeChars character backslash-escaped, goes to isPattern;
            // a pattern leaves unescapedValue null, otherwise sb's text is used.
            boolean p3 = StringUtils.isPattern(StringUtils.escape(value.rawValue, escapeChars, '\\'), sb);
            value.unescapedValue = p3 ? null : sb.toString();
        }
        return value;
    }

    protected String resolveText(KeyMaterial p0, String p1, ParameterList p2) throws Exception {
        return this.resolveAliasedValue(p0, p1, p2, false);
    }

    // Looks the value up by the attribute's name first, then by its alias.
    protected String resolveAliasedValue(KeyMaterial p0, String p1, ParameterList p2, boolean p3) throws Exception {
        String nm = p1;
        String al = p1;
        BaseNamedItem[] atts = p0.getAttributes();
        // The first attribute whose name or alias equals p1, ignoring case, supplies both keys;
        // with no match both stay p1 and one lookup runs. E.g. "Id" against an attribute named
        // "ItemId" aliased "Id" tries "ItemId", then "Id".
        for (int i = 0; i < atts.length; i++) {
            BaseNamedItem item = atts[i];
            if (!p1.equalsIgnoreCase(item.getAlias()) && !p1.equalsIgnoreCase(item.getName())) {
                continue;
            }
            nm = item.getName();
            al = item.getAlias();
            break;
        }

        String value = this.lookupValue(p0, nm, p2, p3);
        if (value == null && !nm.equalsIgnoreCase(al)) {
            value = this.lookupValue(p0, al, p2, p3);
        }

        return value;
    }

    /**
     * Returns null when p1 has no values in the criteria. Each entry, in criteria order, is either
     * a parameter reference read from p2, failing with a 400 error if absent, or a literal
     * evaluated to its string form.
     */
    protected String[] resolveArrayValues(KeyMaterial p0, String p1, ParameterList p2) throws Exception {
        AbstractKeyParameter[] list = null;
        list = AppAttributeUtil.findValues(p0.getCriteria(), p1);
        if (list != null && list.length != 0) {
            String[] vals = new String[list.length];
            for (int i = 0; i < list.length; i++) {
                if (ParameterCheck.isParameter(list[i])) {
                    Parameter param = AppAttributeUtil.findParameter(p2,
                            ((ColumnRef) list[i]).getParameterName());
                    if (param == null) {
                        throw ExceptionFactory.create("400", ExceptionFactory.format(
                                        "Parameter {0} was not found in the parameter collection.",
                                        new Object[] { ((ColumnRef) list[i]).getParameterName() }));
                    }
                    vals[i] = param.getValue();
                } else {
                    AlgorithmParams val = list[i].evaluateValue();
                    if (val.getType() == DataType.NULL) {
                        vals[i] = null;
                    }
                    vals[i] = val.getString((String) null);
                }
            }
            return vals;
        } else {
            return null;
        }
    }

    /**
     * FLOAT becomes REAL, BOOLEAN becomes BIT, BINARY and BLOB become VARBINARY,
     * ColumnInfo.MAX_CODE maps to -11, and -99, JAVA_OBJECT and any unlisted code fall back to
     * VARCHAR.
     */
    protected int mapJdbcType(int p0) {
        switch (p0) {
        case -99:
            return Types.VARCHAR;
        case Types.TINYINT:
            return Types.TINYINT;
        case Types.BIGINT:
            return Types.BIGINT;
        case Types.LONGVARBINARY:
            return Types.LONGVARBINARY;
        case Types.VARBINARY:
            return Types.VARBINARY;
        case Types.BINARY:
            return Types.VARBINARY;
        case Types.NUMERIC:
            return Types.NUMERIC;
        case Types.DECIMAL:
            return Types.DECIMAL;
        case Types.INTEGER:
            return Types.INTEGER;
        case Types.SMALLINT:
            return Types.SMALLINT;
        case Types.FLOAT:
            return Types.REAL;
        case Types.DOUBLE:
            return Types.DOUBLE;
        case Types.VARCHAR:
            return Types.VARCHAR;
        case Types.BOOLEAN:
            return Types.BIT;
        case Types.DATE:
            return Types.DATE;
        case Types.TIME:
            return Types.TIME;
        case Types.TIMESTAMP:
            return Types.TIMESTAMP;
        case Types.JAVA_OBJECT:
            return Types.VARCHAR;
        case Types.BLOB:
            return Types.VARBINARY;
        case ColumnInfo.MAX_CODE:
            return -11;
        default:
            return Types.VARCHAR;
        }
    }

    /**
     * mustBeAtt goes straight to AppAttributeUtil.findValue. No match gives null; a parameter
     * reference returns that parameter's value or raises a 400 error naming it; a literal is
     * evaluated, with a NULL result returned as null.
     */
    private String lookupValue(KeyMaterial conf, String name, ParameterList params, boolean mustBeAtt)
            throws Exception {
        AbstractKeyParameter value = null;
        value = AppAttributeUtil.findValue(conf.getCriteria(), name, mustBeAtt);
        if (value == null) {
            return null;
        } else {
            if (ParameterCheck.isParameter(value)) {
                Parameter param = AppAttributeUtil.findParameter(params,
                        ((ColumnRef) value).getParameterName());
                if (param == null) {
                    throw ExceptionFactory.create("400", ExceptionFactory.format(
                            "Parameter {0} was not found in the parameter collection.",
                            new Object[] { ((ColumnRef) value).getParameterName() }));
                }
                return param.getValue();
            } else {
                AlgorithmParams val = value.evaluateValue();
                return val.getType() == DataType.NULL ? null : val.getString((String) null);
            }
        }
    }

    /**
     * Both results of resolveValue: the attribute's raw text and, when it is not a pattern, its
     * unescaped form.
     */
    class ResolvedValue {
        public String rawValue;
        public String unescapedValue;
    }
}
