package rssbus;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A set of named attributes, each with one or more values. Names match in any case, and the value
 * with index 0 is the one getAttr(name) returns. The attributes also stand by position, in the
 * order they were first set: a vector item is read and written by those positions.
 */
public interface RSBItem {
  String getAttr(String name) throws RSBException;

  String getAttr(String name, int index) throws RSBException;

  int getAttrCount(String name) throws RSBException;

  void setAttr(String name, String value) throws RSBException;

  /**
   * Sets the value at that index of the attribute; an index past the last value adds one.
   */
  void setAttr(String name, String value, int index) throws RSBException;

  /**
   * Adds a value after those the attribute has.
   */
  void appendAttr(String name, String value) throws RSBException;

  /**
   * Removes the attribute: "*" removes all, "prefix:*" those of a prefix.
   */
  void clearAttrs(String name) throws RSBException;

  /**
   * The position of the attribute, or -1.
   */
  int getAttrIndex(String name) throws RSBException;

  String getAttr(int attrIndex, int valueIndex) throws RSBException;

  int getAttrCount(int attrIndex) throws RSBException;

  /**
   * Replaces every value of the attribute at that position with this one.
   */
  void setAttr(int attrIndex, String value) throws RSBException;

  /**
   * The live index of the names to their positions.
   */
  Hashtable getKeyIndex();
  /**
   * Names the positions anew: the attributes become those the index names, each with the values
   * at its position; an empty index leaves no attribute.
   */
  void setKeyIndex(java.util.Map index) throws RSBException;

  /**
   * The live value lists by position.
   */
  Vector getValues();

  /**
   * Replaces the attributes' values by position: each element is a value or a list of values.
   */
  void setValues(Vector values) throws RSBException;

  void useVectorItem(boolean vector);

  boolean isVectorItem();

  /**
   * Sets every value of every attribute of the other item.
   */
  void copyFrom(RSBItem other) throws RSBException;

  /**
   * The names of the attributes, in the order they were first set.
   */
  String[] listAttrs();

  /**
   * The names of the attributes the pattern names, in that order: "*" all, "prefix:*" those of the
   * prefix, another name the one of that name (in any case).
   */
  default String[] listAttrs(String pattern) {
    java.util.ArrayList<String> names = new java.util.ArrayList<String>();
    String p = pattern.toLowerCase();
    for (String name : listAttrs()) {
      String n = name.toLowerCase();
      if (p.equals("*") || (p.endsWith(":*") ? n.startsWith(p.substring(0, p.length() - 1)) : n.equals(p))) {
        names.add(name);
      }
    }
    return names.toArray(new String[0]);
  }
}
