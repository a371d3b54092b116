/*
 * Mutable record of a start and end position plus six text fields, each held in a
 * StringBuilderWrapper. reset marks both positions with -1 and clears every text field, and the
 * constructor calls it, so the 0 field initialisers never remain visible.
 */
package NorriTix;

public class StateBuffer
  implements Cloneable
{
  public StateBuffer()
  {
    reset();
  }
  
  public void reset()
  {
    // -1 marks a position as not set.
    this.start = (this.end = -1);
    this.keyword.clear();
    this.label.clear();
    this.text.clear();
    this.path.clear();
    this.domain.clear();
    this.title.clear();
  }
  
  public String getKeyword()
  {
    return this.keyword.getValue();
  }
  
  public void setKeyword(String value) { this.keyword.setValue(value); }
  
  public String getLabel()
  {
    return this.label.getValue();
  }
  
  public void setLabel(String value) { this.label.setValue(value); }
  
  public void setStart(long value) {
    this.start = value;
  }
  
  public void setEnd(long value) { this.end = value; }
  
  public void setText(String value) { this.text.setValue(value); }
  
  public String getPath()
  {
    return this.path.getValue();
  }
  
  public void setPath(String value) { this.path.setValue(value); }
  
  public void setDomain(String value)
  {
    this.domain.setValue(value);
  }
  
  public void setTitle(String value) { this.title.setValue(value); }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    // Object.clone copies field references, so a clone shares its wrapper objects with the
    // original, and setting text on one changes the other.
    return super.clone();
  }
  
  private long start = 0L;
  private long end = 0L;
  private StringBuilderWrapper keyword = new StringBuilderWrapper();
  private StringBuilderWrapper label = new StringBuilderWrapper();
  private StringBuilderWrapper text = new StringBuilderWrapper();
  private StringBuilderWrapper path = new StringBuilderWrapper();
  private StringBuilderWrapper domain = new StringBuilderWrapper();
  private StringBuilderWrapper title = new StringBuilderWrapper();
}
