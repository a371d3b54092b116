package NorriTix;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Reads an XML document (written to it in parts, or parsed at once) into one item for each
 * element at the row path, such as /Envelope/Body/Response/Result. The mappings name the item
 * attribute each value goes to, by its path from the document root: the row path and then
 * "@attr" for an attribute of the row element or "/child" (and "@attr" of it) for an element
 * below it. With keepUnmapped, an item also holds the row element's text as "_" and its attributes
 * and child elements by their own names.
 */
public class XmlItemReader {
  private final StringBuilder text = new StringBuilder();
  private final ArrayList<RSBItem> items = new ArrayList<RSBItem>();
  private Hashtable mappings = new Hashtable();
  private String rowPath = "";
  private boolean keepUnmapped;
  private boolean ignoreNamespaces;
  private boolean validating;
  private ItemPusher collector;
  private final RSBContext context;

  public XmlItemReader(RSBContext context) {
    this.context = context;
  }

  /**
   * Whether paths name elements without their namespace prefixes (which then need not be
   * declared).
   */
  public void setIgnoreNamespaces(boolean ignore) {
    this.ignoreNamespaces = ignore;
  }

  /**
   * Whether the document is validated against the DTD it declares as it is read; not by default.
   */
  public void setValidating(boolean validating) {
    this.validating = validating;
  }

  /**
   * The collector that each item read is pushed to, as the context's output item.
   */
  public void setCollector(ItemPusher collector) {
    this.collector = collector;
  }

  public void setMappings(Hashtable mappings, String rowPath, boolean keepUnmapped) {
    this.mappings = mappings == null ? new Hashtable() : mappings;
    this.rowPath = rowPath;
    this.keepUnmapped = keepUnmapped;
  }

  public void write(String xml) {
    text.append(xml);
  }

  /**
   * Reads what was written; the items are then in getItems.
   */
  public void close() throws RSBException {
    try {
      items.clear();
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setValidating(validating);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text.toString()))).getDocumentElement();
      read(root, "/" + name(root));
      for (int i = 0; collector != null && i < items.size(); i++) {
        context.getOutputItem().clearAttrs("*");
        StringUtils.copyAttributes(items.get(i), context.getOutputItem(), false);
        collector.push(context);
      }
    } catch (Exception ex) {
      throw new RSBException("XML", StringUtils.describe(ex));
    } finally {
      text.setLength(0);
    }
  }

  public ArrayList getItems() {
    return items;
  }

  public void parse(String xml, Hashtable mappings, String rowPath, boolean keepUnmapped) throws RSBException {
    setMappings(mappings, rowPath, keepUnmapped);
    write(xml);
    close();
  }

  private void read(Element element, String path) throws RSBException {
    if (path.equals(rowPath)) {
      items.add(item(element));
      return;
    }
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        read((Element) n, path + "/" + name(n));
      }
    }
  }

  private RSBItem item(Element row) throws RSBException {
    RSBItem item = ItemFactory.create();
    if (keepUnmapped) {
      item.setAttr("_", row.getTextContent());
      for (int i = 0; i < row.getAttributes().getLength(); i++) {
        item.setAttr(name(row.getAttributes().item(i)), row.getAttributes().item(i).getNodeValue());
      }
      for (Node n = row.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element) {
          item.setAttr(name(n), n.getTextContent());
        }
      }
    }
    for (Object o : mappings.entrySet()) {
      Map.Entry e = (Map.Entry) o;
      String key = (String) e.getKey();
      if (!key.startsWith(rowPath)) {
        continue;
      }
      String rel = key.substring(rowPath.length());
      int at = rel.indexOf('@');
      Element target = row;
      for (String step : (at < 0 ? rel : rel.substring(0, at)).split("/")) {
        if (step.length() > 0 && target != null) {
          target = child(target, step);
        }
      }
      if (target != null) {
        item.setAttr((String) e.getValue(), at < 0 ? target.getTextContent() : target.getAttribute(rel.substring(at + 1)));
      }
    }
    return item;
  }

  private Element child(Element parent, String name) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && name(n).equals(name)) {
        return (Element) n;
      }
    }
    return null;
  }

  private String name(Node n) {
    String name = n.getNodeName();
    return ignoreNamespaces ? name.substring(name.indexOf(':') + 1) : name;
  }
}
