package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * An operation that a document streams through in chunks: a reader parses each chunk it is given
 * (parseChunk) and hands what it reads on to the context and the listeners added to it (addInput),
 * and flush ends the document. The settings come from the context's inputs (configure), read when
 * the operation is made.
 */
public abstract class StreamOperation {
  protected RSBContext context;

  public StreamOperation() {
  }

  public StreamOperation(RSBContext context) throws RSBException {
    this.context = context;
    configure(context);
  }

  /**
   * Reads the operation's settings from the context's inputs.
   */
  public abstract void configure(RSBContext context) throws RSBException;

  /**
   * Takes a listener or other input that what is read is handed on to.
   */
  public abstract void addInput(Object input);

  /**
   * Leaves out the value at the path.
   */
  public abstract void ignoreValue(String path);

  public abstract void parseChunk(char[] ch, int start, int len) throws Exception;

  /**
   * Ends the document: what is pending is read and handed on.
   */
  public abstract void flush() throws RSBException;

  /**
   * Starts over for another document.
   */
  public abstract void reset() throws RSBException;
}
