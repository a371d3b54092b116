package NorriTix;

import java.util.Enumeration;
import java.util.Vector;

import rssbus.RSBException;

/**
 * What a script's or an operation's info block says: title, description, the flags written as
 * other:* attributes, and its entries (attr columns, input and output parameters). Each entry is
 * an item with its attributes as written, plus "kind" (attr, input or output), "description"
 * (from desc or description) and "type" (from xs:type or type; string when neither is given).
 */
public class OperationDescriptor {
  public static final int KIND_ALL = 0;
  public static final int KIND_INPUT = 1;
  public static final int KIND_OUTPUT = 2;
  public static final int KIND_NAMESPACE = 3;

  private final String name;
  private AttributeSet info = new AttributeSet("info");
  private final Vector<AttributeSet> entries = new Vector<AttributeSet>();
  private int kind = KIND_ALL;
  private String mask = "*";

  /**
   * The descriptor of an info element (or of none, for one setInfoXml fills).
   */
  public OperationDescriptor(ScriptNode element, String name) {
    this.name = name;
    if (element != null) {
      read(element);
    }
  }

  private void read(ScriptNode element) {
    info = new AttributeSet("info");
    entries.clear();
    copyAttributes(element, info);
    for (Enumeration e = element.getChildren().elements(); e.hasMoreElements();) {
      ScriptNode child = (ScriptNode) e.nextElement();
      String kindName = child.getLocalName().toLowerCase();
      if (kindName.equals("attr") || kindName.equals("input") || kindName.equals("output") || kindName.equals("ns")) {
        AttributeSet entry = new AttributeSet(child.getAttribute("name"));
        copyAttributes(child, entry);
        entry.setAttr("kind", kindName);
        String type = child.getAttribute("xs:type");
        entry.setAttr("type", type != null ? type : StringUtils.defaultIfEmpty(child.getAttribute("type"), "string"));
        entries.addElement(entry);
      }
    }
  }

  private static void copyAttributes(ScriptNode element, AttributeSet to) {
    for (Enumeration e = element.attributes.elements(); e.hasMoreElements();) {
      ScriptAttribute a = (ScriptAttribute) e.nextElement();
      to.setAttr(a.getName(), a.getValue());
    }
    String desc = element.getAttribute("desc");
    to.setAttr("description", desc != null ? desc : StringUtils.defaultIfEmpty(element.getAttribute("description"), ""));
  }

  /**
   * Reads the info from its XML, as an operation's info() gives it.
   */
  public void setInfoXml(String xml) throws RSBException {
    ScriptScanner scanner = new ScriptScanner(null, new ScannerAdapter());
    scanner.setDataSections(new TagSet(xml.trim().substring(1).split("[\\s/>]")[0]));
    scanner.scan(xml);
    scanner.moveTo("/");
    read(scanner.currentNode);
  }

  public String getName() {
    return name;
  }

  public String getTitle() {
    return info.getAttr("title");
  }

  public String getDescription() {
    return info.getAttr("description");
  }

  /**
   * The value of an attribute of the info element, such as other:ishidden.
   */
  public String getInfoAttr(String attr) {
    return info.getAttr(attr);
  }

  /**
   * The entries of a kind: attr, input or output.
   */
  public Vector<AttributeSet> getEntries(String kindName) {
    Vector<AttributeSet> v = new Vector<AttributeSet>();
    for (AttributeSet entry : entries) {
      if (entry.getAttr("kind").equals(kindName)) {
        v.addElement(entry);
      }
    }
    return v;
  }

  public void setKind(int kind) {
    this.kind = kind;
  }

  /**
   * Only entries whose name matches the mask (* and ? as wildcards) are written.
   */
  public void setMask(String mask) {
    this.mask = StringUtils.defaultIfEmpty(mask, "*");
  }

  /**
   * Pushes an item for each entry of the kind and mask asked for: name, type, description, and
   * for inputs req and def.
   */
  public void write(ConnectionContext context) throws RSBException {
    for (AttributeSet entry : entries) {
      String k = entry.getAttr("kind");
      boolean wanted = kind == KIND_ALL ? !k.equals("ns") : kind == KIND_INPUT ? k.equals("input")
          : kind == KIND_OUTPUT ? k.equals("output") || k.equals("attr") : k.equals("ns");
      String entryName = StringUtils.defaultIfEmpty(entry.getName(), "");
      if (!wanted || !ErrorUtils.matchesCode(entryName, mask)) {
        continue;
      }
      AttributeSet item = new AttributeSet(name);
      item.setAttr("name", entryName);
      item.setAttr("type", k.equals("attr") ? "output" : k);
      item.setAttr("description", entry.getAttr("description"));
      item.setAttr("datatype", entry.getAttr("type"));
      item.setAttr("iskey", String.valueOf(StringUtils.toBoolean(entry.getAttr("key"), false)));
      if (k.equals("input")) {
        item.setAttr("req", String.valueOf(StringUtils.toBoolean(entry.getAttr("required"), false)));
        item.setAttr("def", StringUtils.defaultIfEmpty(entry.getAttr("default"), ""));
      }
      context.push(item);
    }
  }

  /**
   * The info as XML, as an operation's info() gives it.
   */
  public String toXml() {
    StringBuilder sb = new StringBuilder("<rsb:info");
    appendAttributes(sb, info);
    sb.append(">");
    for (AttributeSet entry : entries) {
      sb.append("<").append(entry.getAttr("kind"));
      appendAttributes(sb, entry);
      sb.append("/>");
    }
    return sb.append("</rsb:info>").toString();
  }

  private static void appendAttributes(StringBuilder sb, AttributeSet set) {
    for (String attr : set.getNames()) {
      if (!attr.equals("kind")) {
        sb.append(' ').append(attr).append("=\"").append(set.getAttr(attr).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append('"');
      }
    }
  }
}
