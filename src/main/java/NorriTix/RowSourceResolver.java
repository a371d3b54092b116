package NorriTix;

import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBItem;

/**
 * RowSourceResolver resolves the incoming row source using the given incoming string, based on configuration, and possibly the tag name.
 *
 */
public class RowSourceResolver
{
    /**
     * Selectors for charAtEdge(); any other value makes it return 0.
     */
    private final static int FIRST_POS = 1;
    private final static int LAST_POS = 2;

    /**
     * Resolves the incoming row source using the given incoming string, based on configuration, and possibly the tag name.
     *
     * @param impl          row source implementation to use when querying for rows
     * @param tableName     table name used to resolve the row source
     * @param tagName       tag name used to resolve the row source
     * @param docTagName   document element resolving the row source
     * @param xmlEnabled    whether resolution by XML is allowed
     * @param jsonEnabled   whether resolution by JSON is allowed
     * @return the row source
     * @throws Exception
     */
    public static ResultReader resolveSource (RowSourceProvider impl, String tableName, String tagName, String docTagName,
            boolean xmlEnabled, boolean jsonEnabled) throws Exception
    {
        // if no input is supplied then raise an error
        if (StringUtils.isNullOrEmpty (tableName))
            throw ExceptionFactory.create ("500", "The input for [{0}] was not recognized as a valid table name or aggregate.", new Object[] {
                    tagName });
        // if the tablename is raw xml
        if (xmlEnabled || jsonEnabled)
        {
            // Spaces, tabs, CR and LF at the edges are ignored, so "  <a/>\n" still counts as XML.
            // Blank input gives 0 for both edges and matches neither format.
            char first = charAtEdge (tableName, FIRST_POS), last = charAtEdge (tableName, LAST_POS);
            // XML is tested before JSON when both are enabled.
            if (xmlEnabled && '<' == first && '>' == last)
            {
                // create and configure a new xml reader
                RSBContext context = new ContextFactory().createContext();
                XmlItemReader reader = new XmlItemReader (context);
                ItemCollector collector = new ItemCollector ();
                reader.setCollector (collector);
                reader.setValidating (false);
                // Row path example: docTagName "Items" gives "/Items/Row"; an empty docTagName
                // gives "/Row".
                reader.parse (tableName, null, (!StringUtils.isNullOrEmpty (docTagName) ? "/" + docTagName : "") + "/Row", true);
                return new ItemReader<RSBItem> (collector.getItems ());
            }
            else if (jsonEnabled && ('{' == first && '}' == last || '[' == first && ']' == last))
            {
                // create and configure a new json reader
                RSBContext context = new ContextFactory().createContext();
                ResultFormatter reader = new ResultFormatter (context);
                ItemCollector collector = new ItemCollector ();
                reader.setCollector (collector);
                reader.setValidating (false);
                // JSON rows are always read from "/json", regardless of docTagName.
                reader.parseResponse (tableName, "/json");
                return new ItemReader<RSBItem> (collector.getItems ());
            }
        }
        // treat as a table or aggregate and return the row source
        if (impl != null)
            return impl.openTable (new TableRef (tableName));
        // Reached with a null impl after the raw XML/JSON checks do not match or are disabled.
        throw ExceptionFactory.create ("500", "The input for [{0}] was not recognized as a valid table name or aggregate.", new Object[] {
                tagName });
    }

    /**
     * Resolves the incoming data using the given incoming string, based on configuration, and possibly the table name.
     *
     * @param impl          row source implementation to use when querying for rows
     * @param tableName     table name used to resolve the row source
     * @param tagName       tag name used to resolve the row source
     * @param docTagName   document element resolving the row source
     * @param xmlEnabled    whether resolution by XML is allowed
     * @param jsonEnabled   whether resolution by JSON is allowed
     * @return the items, or null if no input is supplied
     * @throws Exception
     */
    public static RSBItem[] loadItems (RowSourceProvider impl, String tableName, String tagName, String docTagName,
            boolean xmlEnabled, boolean jsonEnabled) throws Exception
    {
        // if no input is supplied then return no items
        RSBItem[] array = null;
        boolean isTemp = false, isXml = false, isJson = false;
        // Unlike resolveSource(), the name is unquoted and trimmed before its shape is tested.
        String docTableName = StringUtils.trim (StringUtils.unquote (tableName, false));
        // Null or empty input returns null rather than raising an error.
        if (!StringUtils.isNullOrEmpty (docTableName))
        {
            // check for raw xml input
            if (docTableName.startsWith ("<") && docTableName.endsWith (">"))
                isXml = true;
                // check for raw json
            else if (docTableName.startsWith ("{") && docTableName.endsWith ("}"))
                isJson = true;
            else if (docTableName.startsWith ("[") && docTableName.endsWith ("]"))
                isJson = true;
                // check for temp table
            else if (docTableName.toLowerCase().indexOf ("#temp") > 0)
            {
                // Requires at least one character before "#temp", so a name that starts with
                // "#temp" is not a temp table. For example, "orders#temp1" loads "orders".
                docTableName = docTableName.substring (0, docTableName.toLowerCase().indexOf ("#temp"));
                isTemp = true;
            }
            // A recognized shape whose format is disabled reaches the final else and throws, for
            // example XML input with xmlEnabled false.
            if (isXml && xmlEnabled)
            {
                RSBContext context = new ContextFactory().createContext();
                XmlItemReader reader = new XmlItemReader (context);
                ItemCollector collector = new ItemCollector();
                reader.setCollector (collector);
                reader.setValidating (false);
                // A bare "<Row>"/"<row>" fragment is wrapped in the document tag so that
                // "/docTag/Row" matches. For example, "<Row>..</Row>" with "Items" becomes
                // "<Items><Row>..</Row></Items>".
                if (!StringUtils.isNullOrEmpty (docTagName) && (docTableName.indexOf ("<Row>") == 0 || docTableName.indexOf ("<row>") == 0))
                    docTableName = "<" + docTagName + ">" + docTableName + "</" + docTagName + ">";
                reader.parse (docTableName, null, (!StringUtils.isNullOrEmpty (docTagName) ? "/" + docTagName : "") + "/Row", true);
                Vector xmlResult = collector.getItems ();
                array = new RSBItem[xmlResult.size ()];
                for (int xc = 0; xc < xmlResult.size (); xc++)
                    array[xc] = (RSBItem) xmlResult.elementAt (xc);
            }
            else if (isJson && jsonEnabled)
            {
                RSBContext context = new ContextFactory().createContext();
                ResultFormatter reader = new ResultFormatter (context);
                ItemCollector collector = new ItemCollector();
                reader.setCollector (collector);
                reader.setValidating (false);
                reader.parseResponse (docTableName, "/json");
                Vector jsonResult = collector.getItems ();
                array = new RSBItem[jsonResult.size ()];
                for (int jc = 0; jc < jsonResult.size (); jc++)
                    array[jc] = (RSBItem) jsonResult.elementAt (jc);
            }
            else if (isTemp && impl != null)
                array = impl.loadTemp (docTableName);
            else
                throw ExceptionFactory.create ("500", "The input for [{0}] was not recognized as a valid table name or aggregate.", new Object[] {
                        tagName });
        }
        return array;
    }

    /**
     * Deletes any temporary input tables associated with the incoming row source.
     *
     * @param impl          row source implementation used to querying for rows
     * @param tableName     table name used to resolve the table name
     * @throws Exception
     */
    public static void cleanupTemp (RowSourceProvider impl, String tableName) throws Exception
    {
        String docTableName = StringUtils.trim (StringUtils.unquote (tableName, false));
        // Same "#temp" rule as loadItems(), but dropTemp() receives the full name including the
        // suffix, while loadTemp() receives only the prefix.
        if (docTableName.toLowerCase ().indexOf ("#temp") > 0 && impl != null)
            impl.dropTemp (docTableName);
    }

    /**
     * Test whether a character is not whitespace.
     *
     * @param c  character
     * @return true if the character is not whitespace
     */
    private static boolean isNonWhitespace (char c)
    {
        return (' ' != c && '\t' != c && '\r' != c && '\n' != c);
    }

    /**
     * Get the first or last non-whitespace character of a string.
     *
     * @param s  string
     * @param position    position of character
     * @return  character, or 0 if there is none
     */
    private static char charAtEdge (String s, int position)
    {
        // Returns (char) 0 for empty or all-whitespace input, which matches none of the bracket
        // characters.
        int length = s.length (), i = 0;
        if (FIRST_POS == position)
        {
            for (i = 0; i < length; i++)
            {
                char c = s.charAt (i);
                if (isNonWhitespace (c))
                    return c;
            }
        }
        if (LAST_POS == position)
        {
            for (i = length - 1; i >= 0; i--)
            {
                char c = s.charAt (i);
                if (isNonWhitespace (c))
                    return c;
            }
        }
        return (char) 0;
    }
}
