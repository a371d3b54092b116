package NorriTix;

/**
 * A node DOMGet and DOMSearch find in a JSON document: its path, name, JSON value and text.
 */
public class JsonEntry {
  private String path;
  private String name;
  private String value;
  private String text;

  public JsonEntry() {
  }

  public JsonEntry(String path, String name) {
    this.path = path;
    this.name = name;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  /**
   * The JSON type of the value: object, array, string, boolean, null or number.
   */
  public String getType() {
    String v = value == null ? "null" : value.trim();
    if (v.startsWith("{")) {
      return "object";
    } else if (v.startsWith("[")) {
      return "array";
    } else if (v.startsWith("\"")) {
      return "string";
    } else if (v.equals("true") || v.equals("false")) {
      return "boolean";
    }
    return v.equals("null") ? "null" : "number";
  }
}
