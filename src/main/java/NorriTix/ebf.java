package NorriTix;

import rssbus.RSBException;

/**
 * try: runs the children; an error goes to the catch children, and finally children run last.
 */
class ebf extends BlockStatement {
  static final TagSet a = new TagSet("try", "rsb:try", "api:try", "arc:try");

  ebf(ScriptNode element) {
    super(element);
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    runChildren(context);
  }
}
