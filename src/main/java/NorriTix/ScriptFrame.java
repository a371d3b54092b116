package NorriTix;

import rssbus.RSBException;

/**
 * A script ready to run: its root frame and how to run it in a context.
 */
public interface ScriptFrame {
  Frame getRoot();

  void execute(ConnectionContext context) throws RSBException;

  /**
   * What the script's info block says, or null.
   */
  OperationDescriptor getInfo();
}
