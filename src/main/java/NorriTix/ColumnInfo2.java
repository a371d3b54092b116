package NorriTix;

/**
 * A column as an operation's info describes it (MetadataCallback): its name and alias, type,
 * size and description, and whether it is a key, read-only or nullable, each as the info gives it.
 */
class ColumnInfo2 {
  public String name;
  public String alias;
  public String dataType;
  public String columnSize;
  public String description;
  public String isKey;
  public String value;
  public String isReadOnly;
  public String isNullable;
  public String relationships;
}
