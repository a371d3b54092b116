/*
 * Builds a map from column name to position out of the first item it processes and attaches that
 * map to every item. Position 0 is reserved for rows@next, and the first item's values become the
 * names from position 1 on. Each name is sanitized and, unless transform:respectcase is set,
 * lowercased, and a Vector value gives one name per element. Repeated names get a running number.
 * firstRow tells whether the current item is the one that supplied the names. finish can emit a
 * dummy row of "a" values when transform:pushdummy is set and no later item arrived.
 */
package NorriTix;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class KeyIndexer extends ItemTransform {
  /**
   * Reset to false in start; when true, items with more values than known names get extra keys
   * from indexName.
   */
  protected boolean fillMissing;
  
  private boolean header;
  
  private boolean pushDummy;
  
  private boolean firstRow;
  
  /**
   * Maps each name to its position; while it is empty, the names row has not been seen.
   */
  private HashMap keyIndex;
  
  /**
   * Keyed by lowercased name and holding the next suffix number to use for that name.
   */
  private Hashtable nameCounts;
  
  private boolean respectCase;
  
  public KeyIndexer() {}
  
  @Override
  public void start(RSBContext context) throws RSBException {
    this.header = StringUtils.toBoolean(context.getInput("header"), false);
    this.pushDummy = StringUtils.toBoolean(context.getInput("transform:pushdummy"), false);
    this.keyIndex = new HashMap();
    this.nameCounts = new Hashtable();
    this.fillMissing = false;
    this.respectCase = StringUtils.toBoolean(context.getInput("transform:respectcase"), false);
  }
  
  @Override
  public void processItem(RSBItem item) throws RSBException {
    // An empty map marks the first item; later items reuse the map and extend it only when
    // fillMissing is set.
    if (this.keyIndex.size() == 0) {
      // the first item holds the column names
      this.firstRow = true;
      int index = 0;
      // Because position 0 is taken here, the first value's name is stored at position 1.
      this.keyIndex.put("rows@next", index++);
      for (Object object : item.getValues()) {
        if (object != null && object instanceof String)
          object = StringUtils.sanitizeName(StringUtils.normalizeValue((String)object), true, true); 
        if (object != null && (!(object instanceof String) || ((String)object).length() != 0)) {
          if (object instanceof Vector) {
            for (String str : (Vector<String>)object)
              addKey(str, index++); 
            continue;
          } 
          addKey((String)object, index++);
          continue;
        } 
        // Null values, and names that sanitize to empty, go through blankName, which returns ""
        // here; two blank columns therefore become "" and "1".
        addKey(blankName(index), index++);
      } 
    } else {
      this.firstRow = false;
      // Any second item cancels the dummy row in finish.
      this.pushDummy = false;
    } 
    if (this.keyIndex.size() < item.getValues().size() && this.fillMissing)
      for (int index = this.keyIndex.size(); index < item.getValues().size(); index++)
        addKey(indexName(index), index);  
    item.setKeyIndex(this.keyIndex);
  }
  
  protected String indexName(int index) {
    return null;
  }
  
  // duplicate names get a running number appended
  private void addKey(String name, int index) {
    if (!this.respectCase)
      name = name.toLowerCase(); 
    // Duplicates are found without regard to case, and numbered names are recorded too: with
    // respectcase on, id, ID, id become id, ID1, id2, and a, a, a1 become a, a1, a12.
    if (this.nameCounts.containsKey(name.toLowerCase())) {
      int i = ((Integer)this.nameCounts.get(name.toLowerCase())).intValue();
      String numbered = numberedName(name, i);
      this.keyIndex.put(numbered, Integer.valueOf(index));
      this.nameCounts.put(name.toLowerCase(), Integer.valueOf(i + 1));
      this.nameCounts.put(numbered.toLowerCase(), Integer.valueOf(i + 1));
    } else {
      this.keyIndex.put(name, Integer.valueOf(index));
      this.nameCounts.put(name.toLowerCase(), Integer.valueOf(1));
    } 
  }
  
  private String numberedName(String name, int number) {
    return name + number;
  }
  
  protected String blankName(int index) {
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
  public void finish(RSBContext context) throws RSBException {
    // The dummy row has one "a" for each key, the rows@next key included.
    if (this.pushDummy) {
      Vector<String> vector = new Vector<String>();
      for (int i = 0; i < this.keyIndex.size(); i++)
        vector.add("a"); 
      context.getOutputItem().setValues(vector);
    } 
  }
}
