package NorriTix;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Writes the items of a result as XML through an XmlWriter: each item an element of the name
 * given, in the namespace set, its key attributes as XML attributes and its other attributes as
 * child elements; a value that is no item is the element's text. Text appended goes out as it is.
 * Streaming, each item is written as it is given; otherwise the items are kept and written when
 * the result is taken. With WriteSchema, the names of the first item's attributes are written
 * before it, as the column elements of a schema element. What is written in one go (flush) is
 * handed to the callback, as the items it read.
 */
public class ResultXmlWriter {
    private final XmlWriter xml;
    private final List<Object[]> pending = new ArrayList<Object[]>();
    private final ArrayList<RSBItem> written = new ArrayList<RSBItem>();
    private List<String> keys = new ArrayList<String>();
    private String header = "";
    private String namespace = "";
    private boolean streaming;
    private boolean writeSchema;
    private boolean schemaWritten;
    private DownloadCallback callback;

    /**
     * A writer for the operation of the context.
     */
    public ResultXmlWriter(RSBContext context) {
        this.xml = new XmlWriter(null, null);
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public void setWriteSchema(boolean writeSchema) {
        this.writeSchema = writeSchema;
    }

    /**
     * The text the result starts with, before all that is written.
     */
    public void setHeader(String header) {
        this.header = header == null ? "" : header;
    }

    public void append(String text) {
        xml.writeRaw(text);
    }

    public void setKey(String key) {
        keys = new ArrayList<String>();
        keys.add(key);
    }

    public void setKeys(List<String> keys) {
        this.keys = new ArrayList<String>(keys);
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace == null ? "" : namespace;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void writeValue(String element, Object value, boolean flush) throws RSBException {
        if (streaming) {
            write(element, value);
        } else {
            pending.add(new Object[] { element, value });
        }
        if (flush) {
            handOn();
        }
    }

    public void writeValues(String element, List values, boolean flush) throws RSBException {
        for (Object value : values) {
            writeValue(element, value, false);
        }
        if (flush) {
            handOn();
        }
    }

    public void writeChars(char[] ch, int start, int length) {
        xml.writeRaw(new String(ch, start, length));
    }

    /**
     * The header and all that is written, the items kept until now written first.
     */
    public String getResult() throws RSBException {
        for (Object[] p : pending) {
            write((String) p[0], p[1]);
        }
        pending.clear();
        return header + new String(xml.getOutput(), StandardCharsets.UTF_8);
    }

    public void close() {
        xml.close();
    }

    private void write(String element, Object value) throws RSBException {
        if (!(value instanceof RSBItem)) {
            xml.writeElement(element, namespace, value == null ? "" : value.toString());
            return;
        }
        RSBItem item = (RSBItem) value;
        if (writeSchema && !schemaWritten) {
            schemaWritten = true;
            xml.writeStartElement("schema", namespace);
            for (String name : item.listAttrs()) {
                xml.writeStartElement("column", namespace);
                xml.writeAttribute("name", "", name);
                xml.writeEndElement();
            }
            xml.writeEndElement();
        }
        xml.writeStartElement(element, namespace);
        for (String key : keys) {
            if (item.getAttr(key) != null) {
                xml.writeAttribute(key, "", item.getAttr(key));
            }
        }
        for (String name : item.listAttrs()) {
            if (!keys.contains(name)) {
                xml.writeElement(name, namespace, item.getAttr(name));
            }
        }
        xml.writeEndElement();
        written.add(item);
    }

    private void handOn() {
        if (callback != null && !written.isEmpty()) {
            callback.setItems(new ArrayList<RSBItem>(written));
        }
        written.clear();
    }
}
