package NorriTix;

/**
 * The longest value of each column attribute a schema generator writes, so that the attributes
 * line up.
 */
public class ColumnWidths {
  public int name;
  public int dataType;
  public int xPath;
  public int valueFormat;
  public int references;
  public int pushElementName;
}
