package rssbus;

/**
 * An operation a script calls by name: it reads its inputs from the context, and hands out each
 * item it produces with setOutput and pushItem.
 */
public interface RSBOperation {
  void exec(RSBContext context) throws RSBException;

  /**
   * The operation's info block: title, inputs and outputs, as the XML a script's info holds.
   */
  String info();
}
