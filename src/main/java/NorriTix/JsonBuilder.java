package NorriTix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a JSON document from values put at paths such as json/name or /json/parents[0] (the
 * first step names the root; name[i] is the i-th value of the array name). Objects keep the
 * order their members were first put in.
 */
public class JsonBuilder {
  private final LinkedHashMap<String, Object> root = new LinkedHashMap<String, Object>();

  @SuppressWarnings("unchecked")
  public void put(String path, String value, JsonValueType type) {
    String[] steps = StringUtils.split(path, true, "/");
    Object written = type == JsonValueType.STRING ? JsonReader.quote(value) : String.valueOf(StringUtils.toBoolean(value, false));
    Map<String, Object> node = root;
    for (int i = 1; i < steps.length; i++) {
      String step = steps[i];
      int bracket = step.indexOf('[');
      boolean last = i == steps.length - 1;
      if (bracket < 0) {
        if (last) {
          node.put(step, written);
        } else {
          Object next = node.get(step);
          if (!(next instanceof Map)) {
            next = new LinkedHashMap<String, Object>();
            node.put(step, next);
          }
          node = (Map<String, Object>) next;
        }
        continue;
      }
      String name = step.substring(0, bracket);
      int index = Integer.parseInt(step.substring(bracket + 1, step.indexOf(']')));
      Object list = node.get(name);
      if (!(list instanceof ArrayList)) {
        list = new ArrayList<Object>();
        node.put(name, list);
      }
      ArrayList<Object> values = (ArrayList<Object>) list;
      while (values.size() <= index) {
        values.add(last ? "null" : new LinkedHashMap<String, Object>());
      }
      if (last) {
        values.set(index, written);
      } else {
        node = (Map<String, Object>) values.get(index);
      }
    }
  }

  private boolean array;

  /**
   * True writes the document as an array holding the built object.
   */
  public void setArray(boolean array) {
    this.array = array;
  }

  /**
   * The builder writes its text without indenting, so false changes nothing; kept for the
   * callers that set it.
   */
  public void setIndent(boolean indent) {
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    write(root, sb);
    return array ? "[" + sb + "]" : sb.toString();
  }

  @SuppressWarnings("unchecked")
  private static void write(Object value, StringBuilder sb) {
    if (value instanceof Map) {
      sb.append('{');
      boolean first = true;
      for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
        sb.append(first ? "" : ",").append(JsonReader.quote(e.getKey())).append(':');
        write(e.getValue(), sb);
        first = false;
      }
      sb.append('}');
    } else if (value instanceof ArrayList) {
      sb.append('[');
      ArrayList<Object> values = (ArrayList<Object>) value;
      for (int i = 0; i < values.size(); i++) {
        sb.append(i > 0 ? "," : "");
        write(values.get(i), sb);
      }
      sb.append(']');
    } else {
      sb.append(value);
    }
  }
}
