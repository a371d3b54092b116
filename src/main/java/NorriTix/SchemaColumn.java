package NorriTix;

/**
 * A column a schema generator writes into a table's script.
 */
public class SchemaColumn {
  public String name;
  public String dataType;
  public boolean readOnly;
  public boolean key;
  public String xPath;
  public String valueFormat;
  public String references;
  public String pushElementName;
}
