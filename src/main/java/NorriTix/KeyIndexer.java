package NorriTix;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Builds one column-name-to-position map from the first item and attaches that same map to every
 * item. Later items only reuse it.
 */
public class KeyIndexer extends ItemTransform {
  protected boolean fillMissing;
  
  private boolean header;
  
  private boolean pushDummy;
  
  private boolean firstRow;
  
  private HashMap keyIndex;
  
  private Hashtable nameCounts;
  
  private boolean respectCase;
  
  public KeyIndexer() {}
  
  @Override
  public void start(RSBContext paramRSBContext) throws RSBException {
    this.header = StringUtils.toBoolean(paramRSBContext.getInput("header"), false);
    this.pushDummy = StringUtils.toBoolean(paramRSBContext.getInput("transform:pushdummy"), false);
    this.keyIndex = new HashMap();
    this.nameCounts = new Hashtable();
    this.fillMissing = false;
    this.respectCase = StringUtils.toBoolean(paramRSBContext.getInput("transform:respectcase"), false);
  }
  
  @Override
  public void processItem(RSBItem paramRSBItem) throws RSBException {
    // An empty map means no item has been seen yet, so this item is taken as the header row.
    if (this.keyIndex.size() == 0) {
      // the first item holds the column names
      this.firstRow = true;
      int index = 0;
      // Position 0 is always reserved for "rows@next", so the first real column gets position 1.
      this.keyIndex.put("rows@next", index++);
      for (Object object : paramRSBItem.getValues()) {
        if (object != null && object instanceof String)
          object = StringUtils.sanitizeName(StringUtils.normalizeValue((String)object), true, true); 
        // A Vector value adds one key per element, each at the next position. Null or empty names
        // fall back to blankName for their position.
        if (object != null && (!(object instanceof String) || ((String)object).length() != 0)) {
          if (object instanceof Vector) {
            for (String str : (Vector<String>)object)
              addKey(str, index++); 
            continue;
          } 
          addKey((String)object, index++);
          continue;
        } 
        addKey(blankName(index), index++);
      } 
    } else {
      this.firstRow = false;
      // A second item clears pushDummy, so finish emits a placeholder row only when nothing came
      // after the header item.
      this.pushDummy = false;
    } 
    if (this.keyIndex.size() < paramRSBItem.getValues().size() && this.fillMissing)
      for (int index = this.keyIndex.size(); index < paramRSBItem.getValues().size(); index++)
        addKey(indexName(index), index);  
    paramRSBItem.setKeyIndex(this.keyIndex);
  }
  
  protected String indexName(int paramInt) {
    return null;
  }
  
  // duplicate names get a running number appended
  private void addKey(String paramString, int paramInt) {
    // Counts are keyed in lower case, so duplicates are found case-insensitively even when
    // respectCase keeps the key's own case. With respectCase on, "id", "ID", "Id" become "id",
    // "ID1", "Id2".
    if (!this.respectCase)
      paramString = paramString.toLowerCase(); 
    if (this.nameCounts.containsKey(paramString.toLowerCase())) {
      int i = ((Integer)this.nameCounts.get(paramString.toLowerCase())).intValue();
      String str1 = numberedName(paramString, i);
      this.keyIndex.put(str1, Integer.valueOf(paramInt));
      this.nameCounts.put(paramString.toLowerCase(), Integer.valueOf(i + 1));
      // The numbered name is counted too, so a later literal "id1" becomes "id12" instead of
      // overwriting "ID1".
      this.nameCounts.put(str1.toLowerCase(), Integer.valueOf(i + 1));
    } else {
      this.keyIndex.put(paramString, Integer.valueOf(paramInt));
      this.nameCounts.put(paramString.toLowerCase(), Integer.valueOf(1));
    } 
  }
  
  private String numberedName(String paramString, int paramInt) {
    return paramString + paramInt;
  }
  
  protected String blankName(int paramInt) {
    return "";
  }
  
  @Override
  public boolean showHeader() {
    return this.header;
  }
  
  @Override
  public boolean sendsHeader() {
    return this.firstRow;
  }
  
  @Override
  public boolean isFirstRow() {
    return this.firstRow;
  }
  
  @Override
  public void finish(RSBContext paramRSBContext) throws RSBException {
    // The placeholder row has one "a" per map entry, and that count includes "rows@next".
    if (this.pushDummy) {
      Vector<String> vector = new Vector<String>();
      for (int i = 0; i < this.keyIndex.size(); i++)
        vector.add("a"); 
      paramRSBContext.getOutputItem().setValues(vector);
    } 
  }
}
