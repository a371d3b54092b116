package NorriTix;

import rssbus.RSBContext;

/**
 * The parser the JSON table operation reads rows with: nested objects are flattened into columns,
 * and arrays stay whole unless the element map names their entries.
 */
public class DefaultStreamingOperation extends CollectionModes {
  public DefaultStreamingOperation(RSBContext context) {
    super(context);
    // A key holding a space reads under the column the columns list names, the space made '_'.
    spacesAsUnderscores = true;
  }

  /**
   * False keeps every array whole; true flattens its first entry.
   */
  public void setFlattenArrays(boolean flatten) {
    flattenArrays = flatten ? 1 : 0;
  }

  /**
   * Taken without acting on: gathering only columns reads the document the same way.
   */
  public void setColumnsOnly(boolean columnsOnly) {
  }
}
