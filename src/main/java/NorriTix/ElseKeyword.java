package NorriTix;

import rssbus.RSBException;

/**
 * else: inside a condition, its children run when the condition does not hold.
 */
class ElseKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("else", "rsb:else", "api:else", "arc:else");

  ElseKeyword(ScriptNode element) throws ScriptException {
    super(element);
    if (element.getParent() == null || !(element.getParent().statement instanceof BaseCondition)) {
      throw new ScriptException(getName(), getName() + " can only be used within a condition.", element);
    }
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    runChildren(context);
  }
}
