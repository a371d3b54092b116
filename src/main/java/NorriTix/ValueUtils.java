package NorriTix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Helpers for metadata properties kept as name=value pairs, and for column flags.
 */
public final class ValueUtils {
    private ValueUtils() {
    }

    /**
     * The pairs of base with those of overrides put over them: a name in both takes the value of
     * overrides. Null when there are neither.
     */
    public static List<String> optionsToValues(List<String> base, Hashtable overrides) {
        if (base == null && (overrides == null || overrides.isEmpty())) {
            return base;
        }
        List<String> values = new ArrayList<String>();
        if (base != null) {
            for (String pair : base) {
                if (overrides == null || !containsName(overrides, nameOf(pair))) {
                    values.add(pair);
                }
            }
        }
        if (overrides != null) {
            Enumeration keys = overrides.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                values.add(key + "=" + overrides.get(key));
            }
        }
        return values;
    }

    /**
     * The value of the pair named name, in any case, or null.
     */
    public static String lookup(List<String> values, String name) {
        if (values == null) {
            return null;
        }
        for (String pair : values) {
            if (nameOf(pair).equalsIgnoreCase(name)) {
                return pair.substring(pair.indexOf('=') + 1);
            }
        }
        return null;
    }

    public static String[] toArray(List<String> values) {
        return values == null ? new String[0] : values.toArray(new String[0]);
    }

    /**
     * The column flags packed into one byte, bit by bit as ColumnInfo's FLAG_ constants.
     */
    public static byte encodeFlags(boolean readOnly, boolean writable, boolean definitelyWritable, boolean signed,
            boolean unsigned, boolean autoIncremented, boolean searchable) {
        int flags = 0;
        flags |= readOnly ? ColumnInfo.FLAG_READ_ONLY : 0;
        flags |= writable ? ColumnInfo.FLAG_WRITABLE : 0;
        flags |= definitelyWritable ? ColumnInfo.FLAG_DEFINITELY_WRITABLE : 0;
        flags |= signed ? ColumnInfo.FLAG_SIGNED : 0;
        flags |= unsigned ? ColumnInfo.FLAG_UNSIGNED : 0;
        flags |= autoIncremented ? ColumnInfo.FLAG_AUTO_INCREMENT : 0;
        flags |= searchable ? ColumnInfo.FLAG_SEARCHABLE : 0;
        return (byte) flags;
    }

    private static String nameOf(String pair) {
        int eq = pair.indexOf('=');
        return eq < 0 ? pair : pair.substring(0, eq);
    }

    private static boolean containsName(Hashtable overrides, String name) {
        for (Object key : overrides.keySet()) {
            if (key.toString().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The columns as ColumnFilters, each keeping its name as label.
     */
    public static ColumnFilter[] toColumnFilters(ColumnInfo[] columns) {
        ColumnFilter[] res = new ColumnFilter[columns.length];
        for (int i = 0; i < columns.length; i++) {
            ColumnInfo c = columns[i];
            res[i] = c instanceof ColumnFilter ? (ColumnFilter) c
                    : ColumnFilter.derive(c.getOrdinal(), c.getBaseTableName(), c.getTableName(), c.getRemarks(), c.getRemarks(), c);
        }
        return res;
    }
}
