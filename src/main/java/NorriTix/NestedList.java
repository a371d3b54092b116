/*
 * A list of elements carrying a key, a depth and a base key, where any added list is flattened one
 * level into its elements. createNextLevel copies the current elements into a new list one depth
 * deeper with the same keys. merge appends another list's elements and folds that list's key into
 * this list's key.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Iterator;

public class NestedList extends ArrayList<ListElement>
  implements ElementList {
  /**
   * upper is the key, lower the depth and info the base key, as the getters return them.
   */
  private int upper;
  private int lower;
  private int info;
  private static long shiftRight = 4294967291L;
  
  public NestedList(int key) {
    lower = 1;
    info = 0;
    upper = key;
    info = key;
    lower = 1;
  }

  protected NestedList(ElementList source, int level) throws Exception {
    lower = 1;
    info = 0;
    ListElement element;
    for(Iterator iterator = source.iterator(); iterator.hasNext();
      addFlattened(element))
      element = (ListElement)iterator.next();

    upper = source.getKey();
    info = source.getBaseKey();
    lower = level;
  }

  public int getKey() {
    return upper;
  }

  public int getDepth() {
    return lower;
  }

  public int getBaseKey() {
    return info;
  }

  public void setBaseKey(int key) {
    info = key;
  }

  protected NestedList createNextLevel() throws Exception {
    return new NestedList(this, lower + 1);
  }

  public ElementList nextLevel() throws Exception {
    return createNextLevel();
  }

  /**
   * Only one level is flattened: a list nested inside the added list is added as a single element.
   */
  public void addFlattened(ListElement element) {
    if(element instanceof ElementList) {
      Iterator iterator = ((ElementList)element).iterator();
      while(iterator.hasNext()) {
        ListElement child = (ListElement)iterator.next();
        add(child);
      }
    } else {
      add(element);
    }
  }

  public void prepend(ListElement element) {
    add(0, element);
  }

  public int hashCode() {
    return super.hashCode();
  }

  // Scrambles a key by squaring it modulo the prime.
  private long scramble(long value) {
    if(value >= shiftRight)
      return value;
    long square = value * value;
    square %= shiftRight;
    return value <= shiftRight / 2L ? square : shiftRight - square;
  }
  
  public int contentHash() {
    // Unlike hashCode, this hash includes the key, seeding the 31-based hash with upper + 1.
    int i = upper + 1;
    for(Iterator iterator = this.iterator(); iterator.hasNext();) {
      ListElement element = (ListElement)iterator.next();
      i = 31 * i + (element != null ? element.hashCode() : 0);
    }

    return i;
  }

  public void merge(ElementList other) {
    Iterator iterator;
    for(iterator = other.iterator(); iterator.hasNext(); addFlattened((ListElement)iterator.next()));
    // With an other key of 0, scramble(0) is 0 and scramble(1000000) is 10^12 mod shiftRight,
    // which is 3567588488. The int cast turns that into -727378808, which is added to upper.
    upper += (int)scramble(scramble(other.getKey()) + 1000000L);
  }

  public Object hashValue() {
    return hashCode();
  }
  
  public int identity() {
    return System.identityHashCode(this);
  }
  
  public ListElement elementAt(int index) {
    return super.get(index);
  }
}
