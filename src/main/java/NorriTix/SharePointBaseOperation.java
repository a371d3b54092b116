package NorriTix;

import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import rssbus.RSBException;

/**
 * The XML writer of a writer handle (HandleRegistry): the document, elements with their text and
 * namespace declarations go to the output as they are given.
 */
class SharePointBaseOperation extends OperationBase {
    private OutputStream output;
    private XMLStreamWriter writer;

    SharePointBaseOperation() {
        super(DEFAULT_KIND);
    }

    public void setOutput(OutputStream output) throws RSBException {
        this.output = output;
        try {
            writer = XMLOutputFactory.newInstance().createXMLStreamWriter(output, "UTF-8");
        } catch (XMLStreamException ex) {
            throw fail(ex);
        }
    }

    /**
     * Starts the document, of the XML version given (1.0 without one).
     */
    public void startDocument(String version) throws ConnectorException {
        try {
            writer.writeStartDocument("UTF-8", StringUtils.defaultIfEmpty(version, "1.0"));
        } catch (XMLStreamException ex) {
            throw fail(ex);
        }
    }

    /**
     * Ends the elements left open and the document.
     */
    public void endDocument(String name) throws ConnectorException {
        try {
            writer.writeEndDocument();
        } catch (XMLStreamException ex) {
            throw fail(ex);
        }
    }

    public void startElement(String name) throws ConnectorException {
        try {
            writer.writeStartElement(name);
        } catch (XMLStreamException ex) {
            throw fail(ex);
        }
    }

    public void endElement(String name) throws ConnectorException {
        try {
            writer.writeEndElement();
        } catch (XMLStreamException ex) {
            throw fail(ex);
        }
    }

    /**
     * Writes an empty element of the name, in the namespace when one is given.
     */
    public void add(String name, String namespace) throws ConnectorException {
        try {
            if (StringUtils.isNullOrEmpty(namespace)) {
                writer.writeEmptyElement(name);
            } else {
                writer.writeEmptyElement(namespace, name);
            }
        } catch (XMLStreamException ex) {
            throw fail(ex);
        }
    }

    /**
     * Writes an element of the name with the text, in the namespace when one is given.
     */
    public void addWithValue(String name, String namespace, String value) throws ConnectorException {
        try {
            if (StringUtils.isNullOrEmpty(namespace)) {
                writer.writeStartElement(name);
            } else {
                writer.writeStartElement(namespace, name);
            }
            writer.writeCharacters(value);
            writer.writeEndElement();
        } catch (XMLStreamException ex) {
            throw fail(ex);
        }
    }

    /**
     * Declares the prefix (the name) for the namespace URI given as the value, on the element
     * just started.
     */
    public void addNamespace(String prefix, String namespace, String value) throws ConnectorException {
        try {
            writer.writeNamespace(prefix, value);
            writer.setPrefix(prefix, value);
        } catch (XMLStreamException ex) {
            throw fail(ex);
        }
    }

    /**
     * Writes out what was given so far.
     */
    public void write() throws ConnectorException {
        try {
            writer.flush();
        } catch (XMLStreamException ex) {
            throw fail(ex);
        }
    }

    public void close() throws ConnectorException {
        try {
            writer.close();
            output.close();
        } catch (Exception ex) {
            throw fail(ex);
        }
    }

    private static ConnectorException fail(Exception ex) {
        return new ConnectorException("Writing the XML failed: " + StringUtils.describe(ex));
    }
}
