package NorriTix;

import java.util.Hashtable;

import rssbus.RSBContext;

/**
 * The parser the JSON columns operation reads a document with: JSON strings keep their quotes so
 * that their types are told from those of numbers and booleans, and nested arrays and objects are
 * flattened as FlattenArrays and FlattenObjects say.
 */
public class JsonDocumentParser extends CollectionModes {
  private boolean supportNativeDataType;

  public JsonDocumentParser(RSBContext context) {
    super(context);
    quoteStrings = true;
    // Values that repeat in a row stay apart, so that their column is known for a string.
    collectionMode = PUSH_EACH_ENTRY;
  }

  /**
   * The number of entries of each array that become columns of their own.
   */
  public void setFlattenArrays(int count) {
    flattenArrays = count;
  }

  public void setFlattenObjects(boolean flatten) {
    flattenObjects = flatten;
  }

  public void setSupportNativeDataType(boolean support) {
    supportNativeDataType = support;
  }

  /**
   * Column prefixes by table; empty, as columns are not prefixed by their tables.
   */
  public Hashtable getPrefixTableNames() {
    return new Hashtable();
  }

  /**
   * Key columns of child tables by column; empty, as child tables are read on their own.
   */
  public Hashtable getChildKeyColumns() {
    return new Hashtable();
  }
}
