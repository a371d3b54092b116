package rssbus;

/**
 * A set of named attributes, each with one or more values. Names match in any case, and the value
 * with index 0 is the one getAttr(name) returns.
 */
public interface RSBItem {
  String getAttr(String name) throws RSBException;

  String getAttr(String name, int index) throws RSBException;

  int getAttrCount(String name) throws RSBException;

  void setAttr(String name, String value) throws RSBException;
}
