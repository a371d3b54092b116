package NorriTix;

import rssbus.RSBException;

/**
 * first: inside enum, its children run for the first value only.
 */
class FirstKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("first", "rsb:first", "api:first", "arc:first");

  FirstKeyword(ScriptNode element) {
    super(element);
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    if ("1".equals(context.currentItem().getAttr("_index"))) {
      runChildren(context);
    }
  }
}
