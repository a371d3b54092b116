package NorriTix;

import rssbus.RSBException;

/**
 * default: the branch of select taken when no case matches.
 */
class DefaultKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("default", "rsb:default", "api:default", "arc:default");

  DefaultKeyword(ScriptNode element) throws ScriptException {
    super(element);
    if (element.getParent() == null || !(element.getParent().statement instanceof SelectKeyword)) {
      throw new ScriptException(getName(), getName() + " can only be used within select.", element);
    }
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    runChildren(context);
  }
}
