package NorriTix;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rssbus.RSBException;

/**
 * Selects the values of a JSON document by a JSONPath, for the JSON_ formatters. The document is
 * read by the REST provider's JsonReader.
 */
public class JsonPathUtil {
  /** A step of a path: .name, ['name'], [*], [x], [a..], [..b] or [a..b]. */
  private static final Pattern STEP = Pattern.compile("\\.([^.\\[]+)|\\['([^']*)'\\]|\\[\\*\\]|\\[(\\d*)(\\.\\.)?(\\d*)\\]");

  /**
   * The values args[1] (a JSONPath, $ when left out) selects in the JSON document args[0]: the
   * text of each value, null for a JSON null, the JSON text of an object. A name steps into each
   * entry of an array, and a selected array gives its entries; [x] selects the entry x (from 0) of
   * an array, [a..b] the entries a to b, either end left out for the first or the last.
   */
  public static Vector selectValues(String[] args) throws RSBException {
    JsonReader reader = new JsonReader();
    reader.setInput(args[0]);
    List<DocumentNode> nodes = new ArrayList<DocumentNode>();
    nodes.add(reader.parse());
    String path = args.length > 1 && args[1] != null ? args[1].trim() : "$";
    Matcher m = STEP.matcher(path);
    int at = 1;
    while (path.startsWith("$") && at < path.length() && m.region(at, path.length()).lookingAt()) {
      at = m.end();
      String name = m.group(1) != null ? m.group(1) : m.group(2);
      boolean range = m.group(4) != null;
      int from = StringUtils.toInt(m.group(3), range ? 0 : -1);
      int to = StringUtils.toInt(m.group(5), range ? Integer.MAX_VALUE : from);
      List<DocumentNode> next = new ArrayList<DocumentNode>();
      for (DocumentNode node : nodes) {
        List<DocumentNode> entries = node.getType() == DocumentNode.ARRAY ? node.getChildren() : List.of(node);
        for (int i = 0; i < entries.size(); i++) {
          DocumentNode entry = entries.get(i);
          if (name == null) {
            if (node.getType() == DocumentNode.ARRAY && (m.group(3) == null || i >= from && i <= to)) {
              next.add(entry);
            }
          } else if (entry.getType() == DocumentNode.OBJECT) {
            for (DocumentNode child : entry.getChildren()) {
              if (child.getName().equals(name)) {
                next.add(child);
              }
            }
          }
        }
      }
      nodes = next;
    }
    if (!path.startsWith("$") || at < path.length()) {
      throw new RSBException("JSONPath", "The JSONPath [" + path + "] is not valid.");
    }
    Vector values = new Vector();
    for (DocumentNode node : nodes) {
      for (DocumentNode value : node.getType() == DocumentNode.ARRAY ? node.getChildren() : List.of(node)) {
        values.add(value.getText());
      }
    }
    return values;
  }
}
