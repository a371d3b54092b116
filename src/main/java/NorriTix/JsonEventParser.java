package NorriTix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Vector;

import rssbus.RSBException;

/**
 * The JSON parser of a document component (DocumentWriter). The text it is given, whole (parse) or
 * in chunks (parseChars, ended by flush), is read as one document (InputFormat 0), as records each
 * between the record start and end delimiters (1), or as documents that follow one another (2).
 * Reading a document it tells its ValueListener of the document's start and end, of each property
 * name (onName) and value (onValue; a value of an array is a numbered field, onField), and of each
 * error (onError). With BuildDom it keeps the document (document), over which an xpath (/json/a/b,
 * [n] for the n-th entry, or $.a.b) moves its current element. A document can also be built value
 * by value (addElement, addValue, addNumeric) and ended (endDocument).
 */
public class JsonEventParser {
    /**
     * The document read or built last, with BuildDom; null without.
     */
    DocumentNode document;

    private final ValueListener listener;
    private final StringBuilder buffer = new StringBuilder();
    private final Vector<String> nameStack = new Vector<String>();
    private DocumentNode current;
    private DocumentNode building;
    private String rootName = "json";
    private String errorMessage = "";
    private String recordValue = "";
    private int recordCount;

    private boolean buildDom = true;
    private boolean cacheContent;
    private boolean unescapeStrings = true;
    private boolean ignoreExtraChars;
    private boolean fireEventsOnBrackets;
    private boolean fireEventsForXml;
    private boolean fireEndElementBeforeStackUpdate;
    private boolean xPathZeroBased;
    private boolean trackNameStackIndexes;
    private boolean showXText;
    private int xPathNotation;
    private int stringProcessingOptions;
    private int inputFormat;
    private String recordStartDelimiter = "";
    private String recordEndDelimiter = "";

    /**
     * A parser telling listener (null for none) what it reads, for the component that owns it.
     */
    public JsonEventParser(ValueListener listener, Object owner) {
        this.listener = listener;
    }

    // ---- reading

    public void parse(String text) {
        parseChars(text.toCharArray(), 0, text.length());
        flush();
    }

    /**
     * Takes a chunk of the text; each record it completes is read at once, a single document
     * when flush ends the text.
     */
    public void parseChars(char[] ch, int start, int length) {
        buffer.append(ch, start, length);
        if (inputFormat != 0) {
            readRecords(false);
        }
    }

    /**
     * Reads what the text given holds still: the document, or the last record.
     */
    public void flush() {
        if (inputFormat == 0) {
            String text = buffer.toString();
            if (!cacheContent) {
                buffer.setLength(0);
            }
            if (text.trim().length() > 0) {
                readDocument(text);
            }
        } else {
            readRecords(true);
        }
    }

    private void readRecords(boolean last) {
        while (true) {
            String text = buffer.toString();
            int from = 0;
            int end;
            if (inputFormat == 1 && recordStartDelimiter.length() > 0) {
                from = text.indexOf(recordStartDelimiter);
                if (from < 0) {
                    return;
                }
                from += recordStartDelimiter.length();
            }
            if (inputFormat == 1 && recordEndDelimiter.length() > 0) {
                end = text.indexOf(recordEndDelimiter, from);
            } else {
                while (from < text.length() && (Character.isWhitespace(text.charAt(from)) || text.charAt(from) == ',')) {
                    from++;
                }
                end = valueEnd(text, from);
            }
            if (end < 0) {
                if (last && text.substring(from).trim().length() > 0) {
                    buffer.setLength(0);
                    readDocument(text.substring(from));
                }
                return;
            }
            buffer.delete(0, end + (inputFormat == 1 ? recordEndDelimiter.length() : 0));
            if (text.substring(from, end).trim().length() > 0) {
                readDocument(text.substring(from, end));
            }
        }
    }

    /**
     * The end of the JSON value that starts at or after from, or -1 where the text does not hold
     * all of it.
     */
    private static int valueEnd(String text, int from) {
        int i = from;
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        if (i >= text.length()) {
            return -1;
        }
        int depth = 0;
        boolean inString = false;
        for (; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                    if (depth == 0) {
                        return i + 1;
                    }
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (--depth == 0) {
                    return i + 1;
                }
            } else if (depth == 0 && (Character.isWhitespace(c) || c == ',')) {
                return i;
            }
        }
        return -1;
    }

    private void readDocument(String text) {
        String body = text;
        if (ignoreExtraChars) {
            int end = valueEnd(text, 0);
            body = end < 0 ? text : text.substring(0, end);
        }
        DocumentNode root;
        try {
            JsonReader reader = new JsonReader();
            reader.setInput(body);
            root = reader.parse();
        } catch (RSBException ex) {
            errorMessage = ex.getMessage();
            if (listener != null) {
                listener.onError(errorMessage);
            }
            throw new ArchiveException(ex);
        }
        root.name = rootName;
        recordCount++;
        recordValue = body.trim();
        report(root);
    }

    private void report(DocumentNode root) {
        if (buildDom) {
            document = root;
            current = root;
        }
        nameStack.clear();
        if (listener != null) {
            listener.onStart();
            walk(root, -1);
            listener.onEnd();
        }
    }

    private void walk(DocumentNode node, int index) {
        boolean named = node.parent != null && node.parent.type != DocumentNode.ARRAY;
        if (named) {
            listener.onName(node.name);
        }
        nameStack.add(trackNameStackIndexes && index >= 0 ? node.name : node.name.replaceAll("\\[[0-9]+\\]$", ""));
        if (node.type == DocumentNode.VALUE) {
            String value = valueOf(node);
            if (index >= 0) {
                listener.onField(xPathZeroBased ? index : index + 1, value);
            } else {
                listener.onValue(value);
            }
        } else {
            if (showXText) {
                listener.onValue(node.getText());
            }
            if (fireEventsOnBrackets) {
                listener.onValue(node.type == DocumentNode.ARRAY ? "[" : "{");
            }
            for (int i = 0; i < node.children.size(); i++) {
                walk(node.children.get(i), node.type == DocumentNode.ARRAY ? i : -1);
            }
            if (fireEventsOnBrackets) {
                listener.onValue(node.type == DocumentNode.ARRAY ? "]" : "}");
            }
        }
        if (fireEventsForXml && named && fireEndElementBeforeStackUpdate) {
            listener.onName("/" + node.name);
        }
        nameStack.remove(nameStack.size() - 1);
        if (fireEventsForXml && named && !fireEndElementBeforeStackUpdate) {
            listener.onName("/" + node.name);
        }
    }

    /**
     * The text of a value as the string options give it: still escaped without UnescapeStrings,
     * trimmed with option 1.
     */
    private String valueOf(DocumentNode node) {
        String value = node.text;
        if (value != null && node.quoted && !unescapeStrings) {
            value = escape(value, false, false);
        }
        if (value != null && (stringProcessingOptions & 1) != 0) {
            value = value.trim();
        }
        return value;
    }

    // ---- building a document

    /**
     * Adds a property of the name with the value (of the length min to max where max is not
     * below min) to the document being built.
     */
    public void addElement(String name, String value, int min, int max) {
        if (max >= min && value != null && (value.length() < min || value.length() > max)) {
            throw new ArchiveException(10232, "The length of the value of '" + name + "' must be from " + min + " to " + max + ".");
        }
        container(DocumentNode.OBJECT).add(leaf(name, value, true));
    }

    /**
     * Adds an entry to the document being built: dataType 2 a string, 3 a number, 4 a boolean, 5
     * null, any other JSON text as it is.
     */
    public void addValue(String value, int dataType) {
        DocumentNode list = container(DocumentNode.ARRAY);
        String name = "[" + (list.children.size() + 1) + "]";
        if (dataType == 2 || dataType == 3 || dataType == 4 || dataType == 5) {
            String text = dataType == 3 ? formatNumber(value) : dataType == 4 ? value.trim().toLowerCase() : value;
            list.add(leaf(name, dataType == 5 ? null : text, dataType == 2));
            return;
        }
        try {
            JsonReader reader = new JsonReader();
            reader.setInput(value);
            DocumentNode node = reader.parse();
            node.name = name;
            list.add(node);
        } catch (RSBException ex) {
            throw new ArchiveException(ex);
        }
    }

    /**
     * Adds a number entry, from min to max where max is not below min, to the document being built.
     */
    public void addNumeric(String value, int min, int max) {
        String number = formatNumber(value);
        BigDecimal n = new BigDecimal(number);
        if (max >= min && (n.compareTo(BigDecimal.valueOf(min)) < 0 || n.compareTo(BigDecimal.valueOf(max)) > 0)) {
            throw new ArchiveException(10232, "The value " + number + " must be from " + min + " to " + max + ".");
        }
        addValue(number, 3);
    }

    /**
     * Ends the document being built: it is read as a record would be.
     */
    public void endDocument() {
        DocumentNode root = building == null ? new DocumentNode(rootName, DocumentNode.OBJECT) : building;
        building = null;
        recordCount++;
        StringBuilder sb = new StringBuilder();
        root.writeJson(sb);
        recordValue = sb.toString();
        report(root);
    }

    private DocumentNode container(int type) {
        if (building == null) {
            building = new DocumentNode(rootName, type);
        } else if (building.type != type) {
            throw new ArchiveException(10232, type == DocumentNode.OBJECT ? "A value of an array has no name."
                    : "A value of an object needs a name.");
        }
        return building;
    }

    private static DocumentNode leaf(String name, String text, boolean quoted) {
        DocumentNode node = new DocumentNode(name, DocumentNode.VALUE);
        node.text = text;
        node.quoted = quoted;
        return node;
    }

    // ---- the document read

    public void setXPath(String path) {
        DocumentNode node = resolve(path);
        if (node == null) {
            errorMessage = "The document has no element at " + path + ".";
            throw new ArchiveException(10232, errorMessage);
        }
        current = node;
    }

    public boolean hasElement(String path) {
        return resolve(path) != null;
    }

    /**
     * Whether the current element has a property of the name that is a value.
     */
    public boolean hasAttribute(String name) {
        if (current != null && current.type == DocumentNode.OBJECT) {
            for (DocumentNode c : current.children) {
                if (c.name.equals(name) && c.type == DocumentNode.VALUE) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getElementName() {
        return current == null ? "" : current.name.replaceAll("\\[[0-9]+\\]$", "");
    }

    /**
     * The place of the current element among the entries of its array (from 0 with
     * XPathZeroBased, else from 1); 0 or 1 for one not in an array.
     */
    public int getIndex() {
        int base = xPathZeroBased ? 0 : 1;
        if (current == null || current.parent == null || current.parent.type != DocumentNode.ARRAY) {
            return base;
        }
        return current.parent.children.indexOf(current) + base;
    }

    /**
     * The xpath of the current element: /json/a/b[2], or $.a.b[1] with XPathNotation 1.
     */
    public String getElementXPath() {
        if (current == null) {
            return "";
        }
        ArrayList<String> steps = new ArrayList<String>();
        for (DocumentNode n = current; n != null; n = n.parent) {
            if (n.parent != null && n.parent.type == DocumentNode.ARRAY) {
                steps.add(0, "[" + (n.parent.children.indexOf(n) + (xPathZeroBased ? 0 : 1)) + "]");
            } else {
                steps.add(0, n.name);
            }
        }
        StringBuilder sb = new StringBuilder(xPathNotation == 1 ? "$" : "");
        for (int i = xPathNotation == 1 ? 1 : 0; i < steps.size(); i++) {
            String step = steps.get(i);
            sb.append(step.startsWith("[") ? "" : xPathNotation == 1 ? "." : "/").append(step);
        }
        return sb.toString();
    }

    /**
     * The names from the root to the current element while a document is read, else to the
     * current element of the xpath.
     */
    public Vector getNameStack() {
        if (!nameStack.isEmpty() || current == null) {
            return nameStack;
        }
        Vector<String> res = new Vector<String>();
        for (DocumentNode n = current; n != null; n = n.parent) {
            res.add(0, n.name);
        }
        return res;
    }

    /**
     * The values of the current element: its entries or properties that are values.
     */
    public Values getValues() {
        Values values = new Values();
        if (current != null) {
            for (DocumentNode c : current.children) {
                if (c.type == DocumentNode.VALUE) {
                    values.add(valueOf(c));
                }
            }
        }
        return values;
    }

    /**
     * The values of an element, by their place (from 0).
     */
    public static class Values extends ArrayList<String> {
        public int getCount() {
            return size();
        }

        public String getString(int index) {
            return get(index);
        }

        public int getInt(int index) {
            return StringUtils.toInt(get(index), 0);
        }
    }

    /**
     * The node of the path, as JsonReader reads one: an entry step name[n] is name/[n], n counted
     * from 0 with XPathZeroBased.
     */
    private DocumentNode resolve(String path) {
        if (path == null) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([^/])?\\[([0-9]+)\\]").matcher(path);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int n = Integer.parseInt(m.group(2)) + (xPathZeroBased ? 1 : 0);
            m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement((m.group(1) == null ? "" : m.group(1) + "/") + "[" + n + "]"));
        }
        m.appendTail(sb);
        return JsonReader.resolve(document, current, sb.toString());
    }

    public String toCompactString() {
        StringBuilder sb = new StringBuilder();
        if (document != null) {
            document.writeJson(sb);
        }
        return sb.toString();
    }

    /**
     * The document, each entry and property on a line of its own, indented two spaces a level.
     */
    public String toPrettyString() {
        StringBuilder sb = new StringBuilder();
        if (document != null) {
            pretty(document, sb, "");
        }
        return sb.toString();
    }

    private static void pretty(DocumentNode node, StringBuilder sb, String indent) {
        if (node.type == DocumentNode.VALUE || node.children.isEmpty()) {
            node.writeJson(sb);
            return;
        }
        boolean array = node.type == DocumentNode.ARRAY;
        sb.append(array ? "[" : "{");
        for (int i = 0; i < node.children.size(); i++) {
            DocumentNode c = node.children.get(i);
            sb.append(i > 0 ? "," : "").append("\r\n").append(indent).append("  ");
            if (!array) {
                sb.append(JsonReader.quote(c.name)).append(": ");
            }
            pretty(c, sb, indent + "  ");
        }
        sb.append("\r\n").append(indent).append(array ? "]" : "}");
    }

    // ---- state

    public int getRecordCount() {
        return recordCount;
    }

    /**
     * The text of the last document read.
     */
    public String getRecordValue() {
        return recordValue;
    }

    /**
     * The name of the last document read: its root's.
     */
    public String getRecordName() {
        return rootName;
    }

    /**
     * The text given that is not read yet; with CacheContent, all the text given.
     */
    public String getBufferedString() {
        return buffer.toString();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Forgets the text, the documents and the errors; the settings stay.
     */
    public void reset() {
        buffer.setLength(0);
        nameStack.clear();
        document = null;
        current = null;
        building = null;
        errorMessage = "";
        recordValue = "";
        recordCount = 0;
    }

    /**
     * Lets go of the document kept.
     */
    public void release() {
        document = null;
        current = null;
    }

    public void setRootName(String name) {
        rootName = name;
    }

    public boolean isBuildDom() {
        return buildDom;
    }

    public void setBuildDom(boolean b) {
        buildDom = b;
    }

    public boolean isCacheContent() {
        return cacheContent;
    }

    public void setCacheContent(boolean b) {
        cacheContent = b;
    }

    public boolean isUnescapeStrings() {
        return unescapeStrings;
    }

    public void setUnescapeStrings(boolean b) {
        unescapeStrings = b;
    }

    /**
     * With IgnoreExtraChars, text after a document's end is left out, not an error.
     */
    public boolean isIgnoreExtraChars() {
        return ignoreExtraChars;
    }

    public void setIgnoreExtraChars(boolean b) {
        ignoreExtraChars = b;
    }

    /**
     * With FireEventsOnBrackets, the brackets of objects and arrays are values too.
     */
    public boolean isFireEventsOnBrackets() {
        return fireEventsOnBrackets;
    }

    public void setFireEventsOnBrackets(boolean b) {
        fireEventsOnBrackets = b;
    }

    /**
     * With FireEventsForXml, the end of each property is told as the name "/name", as an XML
     * reader tells an end tag; with FireEndElementBeforeStackUpdate before its name leaves the
     * name stack, else after.
     */
    public boolean isFireEventsForXml() {
        return fireEventsForXml;
    }

    public void setFireEventsForXml(boolean b) {
        fireEventsForXml = b;
    }

    public boolean isFireEndElementBeforeStackUpdate() {
        return fireEndElementBeforeStackUpdate;
    }

    public void setFireEndElementBeforeStackUpdate(boolean b) {
        fireEndElementBeforeStackUpdate = b;
    }

    public boolean isXPathZeroBased() {
        return xPathZeroBased;
    }

    public void setXPathZeroBased(boolean b) {
        xPathZeroBased = b;
    }

    /**
     * With TrackNameStackIndexes, an entry of an array stands in the name stack with its index.
     */
    public boolean isTrackNameStackIndexes() {
        return trackNameStackIndexes;
    }

    public void setTrackNameStackIndexes(boolean b) {
        trackNameStackIndexes = b;
    }

    /**
     * With ShowXText, an object or array is told as a value too, its JSON text.
     */
    public boolean isShowXText() {
        return showXText;
    }

    public void setShowXText(boolean b) {
        showXText = b;
    }

    public int getXPathNotation() {
        return xPathNotation;
    }

    public void setXPathNotation(int notation) {
        xPathNotation = notation;
    }

    public int getStringProcessingOptions() {
        return stringProcessingOptions;
    }

    public void setStringProcessingOptions(int options) {
        stringProcessingOptions = options;
    }

    public int getInputFormat() {
        return inputFormat;
    }

    public void setInputFormat(int format) {
        inputFormat = format;
    }

    public String getRecordStartDelimiter() {
        return recordStartDelimiter;
    }

    public void setRecordStartDelimiter(String s) {
        recordStartDelimiter = s == null ? "" : s;
    }

    public String getRecordEndDelimiter() {
        return recordEndDelimiter;
    }

    public void setRecordEndDelimiter(String s) {
        recordEndDelimiter = s == null ? "" : s;
    }

    // ---- writing

    /**
     * The text as it stands inside a JSON string: quotes, backslashes and control characters
     * escaped; with escape8Bit the characters above 127 as \\uXXXX, with escapeForwardSlashes
     * a / as \/.
     */
    public static String escape(String s, boolean escape8Bit, boolean escapeForwardSlashes) {
        String quoted = JsonReader.quote(s);
        StringBuilder sb = new StringBuilder();
        for (char c : quoted.substring(1, quoted.length() - 1).toCharArray()) {
            if (c == '/' && escapeForwardSlashes) {
                sb.append("\\/");
            } else if (c > 0x7f && escape8Bit) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The number as JSON writes it; text that is no number fails.
     */
    public static String formatNumber(String s) {
        String t = s == null ? "" : s.trim();
        if (t.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
            return t;
        }
        try {
            return new BigDecimal(t).toPlainString();
        } catch (NumberFormatException ex) {
            throw new ArchiveException(10232, "Invalid number: '" + s + "'.");
        }
    }
}
