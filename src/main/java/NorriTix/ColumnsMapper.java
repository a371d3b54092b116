package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps a metadata record to and from a row of a metadata cache table: the columns of the table
 * (getColumns), the values of a record in their order (toRow) and the record of the current row
 * of a result (fromRow). Values that do not fit a column of their own go in an extra info text of
 * AdvancedInfo elements.
 */
abstract class ColumnsMapper<T> {
    private static final Pattern ADVANCED_INFO = Pattern.compile("<AdvancedInfo name=\"([^\"]*)\">(.*?)</AdvancedInfo>", Pattern.DOTALL);

    public abstract ColumnDef3[] getColumns();

    public abstract Vector toRow(Object item);

    public abstract T fromRow(ExecutionOptions options) throws Exception;

    /**
     * Writes the record's extra values as AdvancedInfo elements.
     */
    protected void appendExtraInfo(T item, StringBuilder buffer) {
    }

    protected String buildExtraInfo(T item) {
        StringBuilder buffer = new StringBuilder();
        appendExtraInfo(item, buffer);
        return buffer.toString();
    }

    /**
     * The AdvancedInfo values of an extra info text by name; empty for none.
     */
    protected Map<String, Object> parseExtraInfo(String extraInfo) {
        Map<String, Object> res = new Hashtable<String, Object>();
        List items = parseExtraItems(extraInfo);
        for (int i = 0; i + 1 < items.size(); i += 2) {
            res.put((String) items.get(i), items.get(i + 1));
        }
        return res;
    }

    /**
     * The AdvancedInfo entries of an extra info text as a flat name, value, name, value... list.
     */
    protected List parseExtraItems(String extraInfo) {
        List<String> res = new ArrayList<String>();
        if (extraInfo != null) {
            Matcher m = ADVANCED_INFO.matcher(extraInfo);
            while (m.find()) {
                res.add(unescape(m.group(1)));
                res.add(unescape(m.group(2)));
            }
        }
        return res;
    }

    /**
     * Writes an AdvancedInfo element of the name and value.
     */
    protected static void appendInfo(StringBuilder buffer, String name, String value) {
        buffer.append("<AdvancedInfo name=\"").append(escape(name)).append("\">").append(escape(value)).append("</AdvancedInfo>");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String text) {
        return text.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }

    protected static String getValue(ExecutionOptions options, int key, String def) throws Exception {
        Object value = options.getObject(key);
        return value == null ? def : value.toString();
    }

    protected static int getValue(ExecutionOptions options, int key, int def) throws Exception {
        Object value = options.getObject(key);
        return value instanceof Number ? ((Number) value).intValue() : StringUtils.toInt(value == null ? null : value.toString(), def);
    }

    protected static boolean getValue(ExecutionOptions options, int key, boolean def) throws Exception {
        Object value = options.getObject(key);
        return value instanceof Number ? ((Number) value).intValue() != 0 : StringUtils.toBoolean(value == null ? null : value.toString(), def);
    }
}
