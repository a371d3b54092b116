package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * The parser the JSON table operation reads rows with: nested objects are flattened into columns,
 * and arrays stay whole unless the element map names their entries or FlattenArrays asks for them.
 */
public class DefaultStreamingOperation extends CollectionModes {
  public DefaultStreamingOperation(RSBContext context) {
    super(context);
    // A key holding a space reads under the column the columns list names, the space made '_'.
    spacesAsUnderscores = true;
  }

  /**
   * False flattens as many entries of each array as FlattenArrays says (none without it), into the
   * columns the columns list names for them; true flattens at least the first entry.
   */
  public void setFlattenArrays(boolean flatten) throws RSBException {
    flattenArrays = Math.max(flatten ? 1 : 0, StringUtils.toInt(context.getInput("flattenarrays"), 0));
  }

  /**
   * Taken without acting on: gathering only columns reads the document the same way.
   */
  public void setColumnsOnly(boolean columnsOnly) {
  }
}
