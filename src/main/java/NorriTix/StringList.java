/*
 * Vector-backed list of strings in which reads are forgiving and writes are not. An out-of-range
 * or null entry reads as "", and a non-numeric entry reads as 0 through getInt. Writes by index
 * follow Vector rules and throw when the index is out of range, and every mutator returns 0.
 */
package NorriTix;

import java.util.Vector;

public class StringList {
  private Vector elements = new Vector();

  public StringList() {

  }

  public String getString(int index) {
    if (index < 0 || index >= elements.size()) {
      return "";
    } else {
      if (elements.elementAt(index) == null) {
        return "";
      } else {
        return elements.elementAt(index).toString();
      }
    }
  }

  public int addInt(int i) {
    elements.addElement(i + "");
    return 0;
  }

  public int addString(String value) {
    elements.addElement(value);
    return 0;
  }

  /**
   * The length is capped at the value's length: ("abcdef", 3) adds "abc" and ("abcdef", 10) adds
   * "abcdef".
   */
  public int addPrefix(String value, int characters) {
    if (characters > value.length()) {
      characters = value.length();
    }
    elements.addElement(value.substring(0, characters));
    return 0;
  }

  /**
   * Expects at least one element, and the last element must be a String.
   */
  public int appendToLast(String appendString) {
    int lastIndex = elements.size() - 1;
    String newLastElement = (String) elements.elementAt(lastIndex) + appendString;
    elements.setElementAt(newLastElement, lastIndex);
    return 0;
  }

  /**
   * Growing the list fills new slots with null, which getString reads as "".
   */
  public int setSize(int newSize) {
    elements.setSize(newSize);
    return 0;
  }

  public int setString(int index, String value) {
    elements.setElementAt(value, index);
    return 0;
  }

  public int setValue(int index, ValueSource source) {
    return setString(index, source.getValue());
  }

  public int setInt(int index, int volnumber) {
    elements.setElementAt(volnumber + "", index);
    return 0;
  }

  public int size() {
    return elements.size();
  }

  public void clear() {
    elements.setSize(0);
  }

  /**
   * Missing, null or non-numeric entries give 0.
   */
  public int getInt(int index) {
    try {
      return Integer.parseInt(getString(index));
    } catch (Exception e) {
      return 0;
    }
  }

  public int getLength(int index) {
    return getString(index).length();
  }

  /**
   * Removes the last element; does nothing on an empty list.
   */
  public int resetLast() {
    if (size() > 0 )
      return setSize(size() - 1);
    return 0;
  }

  public int indexOf(String s) {
    return elements.indexOf(s);
  }

  public int indexOfFrom(String s, int index) {
    return elements.indexOf(s, index);
  }

  /**
   * Every element must be a String; null slots stay null in the array.
   */
  public String[] toArray() {
    return (String[]) elements.toArray(new String[] {});
  }

}
