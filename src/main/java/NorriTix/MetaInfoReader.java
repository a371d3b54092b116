/*
 * Reads a meta-info text packet through XmlParser into a single RSBItem. The text of each element
 * is gathered in buffer and handed to handleLine when the next element starts or the current one
 * ends. Lines before a "meta_info=" line only set document_name; after it, li lines pair up as key
 * then value and become attributes. parse resets all state so one reader can be reused, and any
 * RSBException from setting an attribute is kept in error instead of being thrown.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBItem;

class MetaInfoReader implements XmlHandler {
    private RSBItem item;
    /**
     * Text of the current element; it is replaced with a fresh buffer at each start and end.
     */
    private StringBuffer buffer = new StringBuffer();
    private String currentElement = "";
    /**
     * Key of the li pair that is waiting for its value; null means the next li is a key.
     */
    private String pendingKey = null;
    private boolean inMetaInfo = false;
    /**
     * Last error from handleLine, cleared by parse.
     */
    private RSBException error;

    public void parse(String text) {
        this.item = ItemFactory.create();
        this.inMetaInfo = false;
        this.currentElement = "";
        this.pendingKey = null;
        this.error = null;
        XmlParser parser = new XmlParser(this);
        parser.setStrict(false);
        parser.parse(text);
    }

    public RSBItem getItem() {
        return this.item;
    }

    /**
     * The items read, each a table of its attributes' names and values (as
     * SharePointConnectorUtils.pushItems takes them): the one item of the last parse.
     */
    public java.util.Vector getItems() throws RSBException {
        java.util.Vector items = new java.util.Vector();
        if (this.item != null) {
            java.util.Hashtable attrs = new java.util.Hashtable();
            for (String name : this.item.listAttrs()) {
                // Empty or missing values are stored as "", so the Hashtable never receives null.
                attrs.put(name, StringUtils.defaultIfEmpty(this.item.getAttr(name), ""));
            }
            items.add(attrs);
        }
        return items;
    }

    public RSBException getError() {
        return this.error;
    }

    // Before "meta_info=" only the document name is read; after it, "li" elements alternate between key and value.
    private void handleLine(String element, String value) {
        // The packet's lines end in a line break, which is not part of the line's text.
        value = value == null ? null : value.replaceAll("[\r\n]+$", "");
        try {
            // Empty elements or lines are dropped, so an empty li takes no part in the key/value
            // pairing.
            if (StringUtils.isNullOrEmpty(element) || StringUtils.isNullOrEmpty(value)) {
                return;
            }
            if (this.inMetaInfo) {
                if (element.toLowerCase().equals("li")) {
                    if (this.pendingKey == null) {
                        this.pendingKey = value;
                    } else {
                        this.item.setAttr(this.pendingKey, extractValue(value));
                        this.pendingKey = null;
                    }
                }
            } else if (value.toLowerCase().equals("meta_info=")) {
                this.inMetaInfo = true;
            } else if (value.toLowerCase().startsWith("document_name=")) {
                // A bare "document_name=" stores an empty name; otherwise the text after the
                // equals sign is stored, so "document_name=Report.docx" gives "Report.docx".
                if (value.toLowerCase().equals("document_name=")) {
                    this.item.setAttr("document_name", "");
                } else {
                    this.item.setAttr("document_name", value.substring("document_name=".length(), value.length()));
                }
            }
        } catch (RSBException ex) {
            this.error = ex;
        }
    }

    // Expects two characters and a '|' before the actual value.
    private String extractValue(String value) {
        if (StringUtils.isNullOrEmpty(value) || value.length() < 3) {
            return "";
        }
        // For example, "SW|Hello" gives "Hello", while "SWHello" gives "" because no bar sits at
        // index 2.
        if (value.indexOf(124) != 2) {
            return "";
        }
        value.substring(0, 1);
        return value.substring(3);
    }

    @Override
    public void entityText(String name, String text) {
        this.buffer.append(text);
    }

    @Override
    public void startElement(String name, String element, String prefix, boolean selfClosing) {
        // Starting a nested element first flushes the text gathered so far for the enclosing one,
        // so mixed text is split into separate lines.
        if (!StringUtils.isNullOrEmpty(this.currentElement)) {
            handleLine(this.currentElement, this.buffer.toString());
        }
        this.buffer = new StringBuffer();
        this.currentElement = element;
    }

    public void parseBytes(byte[] bytes) {
        // Raw bytes are decoded as UTF-8 and gathered like ordinary text of the current element.
        characters(ByteUtils.newString(bytes, "UTF-8"));
    }

    @Override
    public void characters(String text) {
        this.buffer.append(text);
    }

    @Override
    public void ignorableWhitespace(String text) {
    }

    @Override
    public void endElement(String name, String prefix, String uri, boolean selfClosing) {
        if (!StringUtils.isNullOrEmpty(this.currentElement)) {
            handleLine(this.currentElement, this.buffer.toString());
        }
        this.buffer = new StringBuffer();
        // Text after the closing tag is still gathered, but the next start discards it because no
        // element is current.
        this.currentElement = null;
    }

    @Override
    public void comment(String text) {
    }

    @Override
    public void parseError(int code, String message) {
    }

    @Override
    public void attributeList(String element, String[] attrs) {
    }

    @Override
    public void cdata(String text) {
    }

    @Override
    public void docType(String text) {
    }

    @Override
    public void xmlDeclaration(String text) {
    }

    @Override
    public void attribute(String element, String value) {
    }
}
