package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * The base of the JSON operations that read documents: the parser an operation sets up (for
 * JSONROWS, for columns or for rows) reads each document processUri loads.
 */
public class JsonOperationBase extends RsbOperationBase {
  protected JsonRowsParser rowsParser;
  protected CollectionModes documentParser;
  protected CollectionModes tableParser;

  /**
   * Loads the document at the URI (or the text input) into the operation's parser.
   */
  protected void processUri(RSBContext context, String uri) throws RSBException {
    handler = rowsParser != null ? rowsParser : documentParser != null ? documentParser : tableParser;
    readDocument(context, uri);
  }

  /**
   * Stops the parser: the rows it has not handed on yet are dropped.
   */
  public void stopParsing() {
    if (handler != null) {
      handler.stopParsing();
    }
  }
}
