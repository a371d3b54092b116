package NorriTix;

import rssbus.RSBException;

/**
 * finally: its children run after the other children of the enclosing statement, whether these
 * failed or not.
 */
class FinallyKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("finally", "rsb:finally", "api:finally", "arc:finally");

  FinallyKeyword(ScriptNode element) {
    super(element);
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    runChildren(context);
  }
}
