package NorriTix;

import rssbus.RSBException;

/**
 * try: runs the children; an error goes to the catch children, and finally children run last.
 */
class TryKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("try", "rsb:try", "api:try", "arc:try");

  TryKeyword(ScriptNode element) {
    super(element);
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    runChildren(context);
  }
}
