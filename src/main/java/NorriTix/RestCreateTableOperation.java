package NorriTix;

import rssbus.RSBException;

/**
 * CREATE TABLE for the REST provider: the table's schema file lists the columns given (each with
 * its type, size, key and nullability, read from the element or property of its name), and its
 * GET reads the rows of the connection's document (URI, Format, JSONPath or XPath) through
 * restadoGet.
 */
public class RestCreateTableOperation extends CreateSchemaOperation {

    @Override
    protected String infoElements() throws RSBException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columnCount(); i++) {
            String[] c = columnValues(i);
            String type = SqlTypes.isTypeName(c[1]) ? c[1].trim().toLowerCase() : "string";
            sb.append("    <attr name=\"").append(DocumentNode.escapeXml(c[0])).append("\" xs:type=\"").append(type).append('"');
            if (!StringUtils.isNullOrEmpty(c[2])) {
                sb.append(" columnsize=\"").append(DocumentNode.escapeXml(c[2])).append('"');
            }
            if (!StringUtils.isNullOrEmpty(c[3])) {
                sb.append(" scale=\"").append(DocumentNode.escapeXml(c[3])).append('"');
            }
            sb.append(" key=\"").append(StringUtils.toBoolean(c[4], false)).append('"');
            sb.append(" isnullable=\"").append(StringUtils.toBoolean(c[5], true)).append('"');
            if (!StringUtils.isNullOrEmpty(c[6])) {
                sb.append(" default=\"").append(DocumentNode.escapeXml(c[6])).append('"');
            }
            if (StringUtils.toBoolean(c[7], false)) {
                sb.append(" autoincrement=\"true\"");
            }
            sb.append(" readonly=\"false\" other:xPath=\"").append(DocumentNode.escapeXml(c[0])).append("\" />\n");
        }
        return sb.toString();
    }

    /**
     * The table reads the resource the connection names: the script sets none of its own.
     */
    @Override
    protected String resourceBlock() throws RSBException {
        return "";
    }

    /**
     * GET reads the rows; the table takes no inserts, updates or deletes.
     */
    @Override
    protected String methodScript(String method) throws RSBException {
        if (!GET_METHOD.equals(method)) {
            return null;
        }
        return "    <api:call op=\"restadoGet\">\n      <api:push/>\n    </api:call>\n";
    }
}
