/*
 * Reads values from the JSON document opened through the handle input and writes them to outputs.
 * Each map:* attribute pairs an output field with a relative path. The paths are read under each
 * repeat root: the children of every repeatelement input, or one empty root. In ITEM mode, the
 * default, each root becomes its own item. In any other mode, all roots become indexed values of
 * one item.
 */
package NorriTix;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Reads a value from the given node(s)
 *
 *
 */
public class DomGetOperation implements RSBOperation {

  @Override
  public String info() {
    return "";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {

    JsonReader handle = JsonHandleManager.openReader(context, context
        .getInput("handle"));

    // Keys are output field names and values are the paths to read.
    Hashtable entries = StringUtils.collectAttributes(context.getInputItem(),
        "map:*");
    // At least one map entry is required.
    if (entries.size() == 0) {
      throw new RSBException("DOMGet",
          "At least one entry for map:* required by DOMGet operation");
    }

    // Parse the repeatelement inputs
    Vector repeat = new Vector();
    if (context.getInputCount("repeatelement") > 0) {
      for (int ix = 0; ix < context.getInputCount("repeatelement"); ix++)  {
        String repeatElement = StringUtils.defaultIfEmpty(context
            .getInput("repeatelement", ix), "");
        // An empty repeatelement adds an empty root, so the paths are read from the top of the
        // document.
        if (StringUtils.isNullOrEmpty(repeatElement)) {
          repeat.add(new JsonEntry("", ""));
        } else {
          repeat.addAll(JsonHandleManager
              .listChildren(handle, repeatElement));
        }
      }
    } else {
      repeat.add(new JsonEntry("", ""));
    }
    // A missing repeatmode counts as ITEM, matched case-insensitively, and any other value selects
    // indexed mode.
    boolean item = StringUtils.equalsIgnoreCase(StringUtils.defaultIfEmpty(
        context.getInput("repeatmode"), "ITEM"), "ITEM");
    for (int i = 0; i < repeat.size(); i++) {
      // Default the prefix to an empty string...
      String rootPrefix = ((JsonEntry) repeat.get(i)).getPath();

      // Adds the separator so that root "a/b" and path "name" join as "a/b/name".
      if (!StringUtils.isNullOrEmpty(rootPrefix) && !rootPrefix.endsWith("/"))
        rootPrefix += "/";

      // Loop through all the nodes in the entry list
      for (Enumeration keys = entries.keys(); keys.hasMoreElements();) {
        String fieldName = (String)keys.nextElement();
        String element = (String) entries.get(fieldName);
        String value = JsonHandleManager.readText(handle, rootPrefix
            + element);
        if (item) {
          // In ITEM mode a missing value is left out of the item rather than written as empty.
          if (value != null) {
            context.setOutput(fieldName, value);
          }
        } else {
          if (value == null) {
            // NOTE: In repeat mode, null values are added as an empty
            //       string.
            context.setOutput(fieldName, "", i);
          } else {
            // Index i ties each value to the position of its root, so values from the same root
            // line up across fields.
            context.setOutput(fieldName, value, i);
          }
        }
      }
      if (item) {
        context.pushItem();
      }
    }
    // Indexed mode pushes a single item only after every root has been written.
    if (!item){
      context.pushItem();
    }
  }
}
