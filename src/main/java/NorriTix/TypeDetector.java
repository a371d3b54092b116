package NorriTix;

import java.util.Hashtable;

import rssbus.RSBException;

/**
 * Infers the type of each named column from the values seen for it, one TypeInferrer a column.
 */
public class TypeDetector {
  private final TypeOptions options;
  private final Hashtable<String, TypeInferrer> columns = new Hashtable<String, TypeInferrer>();

  public TypeDetector(TypeOptions options) {
    this.options = options;
  }

  private TypeInferrer get(String name) throws RSBException {
    TypeInferrer t = columns.get(name);
    if (t == null) {
      t = new TypeInferrer(name, options);
      columns.put(name, t);
    }
    return t;
  }

  /**
   * Takes in the value and returns the column's type so far.
   */
  public String detectType(String name, String value) throws RSBException {
    get(name).infer(value);
    return getType(name);
  }

  /**
   * Takes in the value of the column.
   */
  public void addValue(String name, String value) throws RSBException {
    get(name).infer(value);
  }

  /**
   * The columns by name, each with its TypeInferrer.
   */
  public Hashtable<String, TypeInferrer> getColumns() {
    return columns;
  }

  public java.util.ArrayList<String> getColumnNames() {
    return new java.util.ArrayList<String>(columns.keySet());
  }

  public void setType(String name, String type) throws RSBException {
    get(name).setType(type);
  }

  /**
   * The type name: "unknown" for a column no value was given for yet, and "string" for one whose
   * values were all blank.
   */
  public String getType(String name) throws RSBException {
    if (!columns.containsKey(name)) {
      return "unknown";
    }
    String type = get(name).getTypeName();
    return type.equals("unknown") ? "string" : type;
  }

  public int getSize(String name) throws RSBException {
    return get(name).getDisplayWidth();
  }
}
