package NorriTix;

import rssbus.RSBException;

/**
 * last: inside enum, its children run for the last value only.
 */
class LastKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("last", "rsb:last", "api:last", "arc:last");

  LastKeyword(ScriptNode element) {
    super(element);
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    String index = context.currentItem().getAttr("_index");
    if (index != null && index.equals(context.currentItem().getAttr("_count"))) {
      runChildren(context);
    }
  }
}
