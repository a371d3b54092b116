package NorriTix;

import rssbus.RSBException;

/**
 * default: the branch of select taken when no case matches.
 */
class ogc extends BlockStatement {
  static final TagSet a = new TagSet("default", "rsb:default", "api:default", "arc:default");

  ogc(ScriptNode element) throws ScriptException {
    super(element);
    if (element.getParent() == null || !(element.getParent().statement instanceof kxb)) {
      throw new ScriptException(getName(), getName() + " can only be used within select.", element);
    }
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    runChildren(context);
  }
}
