package NorriTix;

import java.util.ArrayList;
import java.util.List;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Reads what a script's info block says of its columns, as rsb:getinfo does: readDocument parses
 * the script's text, readItems gives an item for each column (attr, info:type data) and each input
 * (info:type input), with info:name and the entry's attributes under info: names (info:datatype
 * from its type, info:iskey from key, info:isreadonly from readonly, info:required,
 * info:columnsize, info:precision, info:scale, info:description, info:references, info:values,
 * info:filterable) and its other:* attributes as they are written.
 */
public class MetadataReader {
  private final String name;

  /**
   * A reader of the connection's scripts; the name is that of the script read, null for none.
   */
  public MetadataReader(ConnectionProperties connection, String name) {
    this.name = name;
  }

  /**
   * The info of the script text; null when it has none.
   */
  public OperationDescriptor readDocument(String script) throws RSBException {
    RsbScriptBuilder builder = new RsbScriptBuilder(null);
    builder.parse(null, name, script, null, null);
    return builder.getInfo();
  }

  public List<RSBItem> readItems(OperationDescriptor info) throws RSBException {
    List<RSBItem> items = new ArrayList<RSBItem>();
    for (String kind : new String[] { "attr", "input" }) {
      for (AttributeSet entry : info == null ? new java.util.Vector<AttributeSet>() : info.getEntries(kind)) {
        RSBItem item = ItemFactory.create();
        item.setAttr("info:name", entry.getName());
        item.setAttr("info:type", kind.equals("attr") ? "data" : kind);
        String[][] names = { { "type", "datatype" }, { "key", "iskey" }, { "readonly", "isreadonly" }, { "required", "required" },
            { "columnsize", "columnsize" }, { "precision", "precision" }, { "scale", "scale" }, { "description", "description" },
            { "references", "references" }, { "values", "values" }, { "filterable", "filterable" } };
        for (String[] n : names) {
          if (entry.getAttr(n[0]) != null) {
            item.setAttr("info:" + n[1], entry.getAttr(n[0]));
          }
        }
        for (String attr : entry.getNames()) {
          if (attr.startsWith("other:")) {
            item.setAttr(attr, entry.getAttr(attr));
          }
        }
        items.add(item);
      }
    }
    return items;
  }
}
