/*
 * Mutable record describing one store entry: a name and path plus an optional kind, data type,
 * alias, format, options, flag and source and target types. Each constructor sets a different
 * subset, and unset fields stay null, except that kind starts at ComparisonOperator.NONE and flag
 * at false.
 */
package NorriTix;

public class StoreEntry
{
  /**
   * Every constructor that takes a kind overwrites this default, even with null.
   */
  private ComparisonOperator kind = ComparisonOperator.NONE;
  private String name;
  private String path;
  private ColumnInfo dataType;
  private String alias;
  /**
   * Only the constructor that takes a boolean sets flag; there is no setter, so it is otherwise
   * false.
   */
  private boolean flag;
  private String format;
  /**
   * options and alias are set only through their setters; no constructor takes them.
   */
  private TableRef options;
  private LogicalOperator sourceType;
  private LogicalOperator targetType;
  
  public StoreEntry() 
  {
  }
  
  /**
   * Leaves kind at NONE and dataType, format and the source and target types null.
   */
  public StoreEntry(String name, String path)
  {
    this.name = name;
    this.path = path;
  }
  
  public StoreEntry(String name, String path, ComparisonOperator kind, ColumnInfo dataType, boolean flag)
  {
    this.name = name;
    this.kind = kind;
    this.path = path;
    this.dataType = dataType;
    this.flag = flag;
  }
  
  public StoreEntry(String name, String path, ComparisonOperator kind, ColumnInfo dataType)
  {
    this.name = name;
    this.kind = kind;
    this.path = path;
    this.dataType = dataType;
  }
  
  public StoreEntry(String name, String path, ComparisonOperator kind, ColumnInfo dataType, String format)
  {
    this.name = name;
    this.kind = kind;
    this.path = path;
    this.dataType = dataType;
    this.format = format;
  }
  
  /**
   * The only constructor that sets sourceType and targetType; format stays null and flag stays
   * false.
   */
  public StoreEntry(String name, String path, ComparisonOperator kind, ColumnInfo dataType, LogicalOperator sourceType, LogicalOperator targetType)
  {
    this.name = name;
    this.kind = kind;
    this.path = path;
    this.dataType = dataType;
    this.sourceType = sourceType;
    this.targetType = targetType;
  }
  
  public LogicalOperator getSourceType() {
    return this.sourceType;
  }
  
  public void setSourceType(LogicalOperator sourceType) {
    this.sourceType = sourceType;
  }
  
  public LogicalOperator getTargetType() {
    return this.targetType;
  }
  
  public void setTargetType(LogicalOperator targetType) {
    this.targetType = targetType;
  }
  
  public void setAlias(String alias) {
    this.alias = alias;
  }
  
  public String getAlias() {
    return this.alias;
  }
  
  public ColumnInfo getDataType() {
    return this.dataType;
  }
  
  public void setDataType(ColumnInfo dataType) {
    this.dataType = dataType;
  }
  
  public String getName() {
    return this.name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public ComparisonOperator getKind() {
    return this.kind;
  }
  
  public void setKind(ComparisonOperator kind) {
    this.kind = kind;
  }
  
  public String getPath() {
    return this.path;
  }
  
  public void setPath(String path) {
    this.path = path;
  }
  
  public String getFormat() {
    return this.format;
  }
  
  public void setFormat(String format) {
    this.format = format;
  }
  
  public TableRef getOptions() {
	  return options;
  }
  
  public void setOptions(TableRef options) {
	  this.options = options;
  }
  
  public boolean isFlag() {
	  return flag;
  }
}
