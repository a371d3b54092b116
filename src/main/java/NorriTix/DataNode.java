package NorriTix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import rssbus.RSBException;

/**
 * A node of a document of values addressed by paths below it: values (one or a list at a path),
 * child nodes, text, items, and named properties of the node itself. A flag on the reads and
 * writes tells whether the path is followed from this node as it stands or created as needed.
 */
public abstract class DataNode {
  public abstract void setProperty(String name, String value);

  public abstract void putProperty(String name, String value);

  public abstract String getProperty(String name);

  public abstract HashMap getProperties();

  public abstract void merge(DataNode node);

  public abstract void copyFrom(DataNode node, boolean flag) throws RSBException;

  public abstract void clear();

  public abstract DataNode getNode(String path, boolean flag) throws RSBException;

  public abstract Vector getNodes(String path, boolean flag);

  public abstract void setValue(String path, String value) throws RSBException;

  public abstract void addValue(String path, String value) throws RSBException;

  public abstract void insertValue(String path, String value) throws RSBException;

  public abstract void setValues(String path, Vector values);

  public abstract void remove(String path) throws RSBException;

  public abstract String getValue(String path, boolean flag) throws RSBException;

  public abstract String getValueAt(String path, boolean flag, int index) throws RSBException;

  public abstract int getCount(String path, boolean flag) throws RSBException;

  public abstract Vector getValues(String path, boolean flag);

  public abstract boolean hasValue(String path, String value);

  public abstract String getText(String path, boolean flag);

  public abstract ArrayList getItems();

  public abstract void setItems(ArrayList items);
}
