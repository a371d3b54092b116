package NorriTix;

import rssbus.RSBException;

/**
 * push: hands an item (the one item names, or the current item) on as output of the script.
 */
class PushKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("push", "rsb:push", "api:push", "arc:push");
  private final ScriptExpression item;

  PushKeyword(ScriptNode element) throws ScriptException {
    super(element);
    item = expr("item");
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    AttributeSet pushed = context.currentItem();
    if (item != null) {
      String itemName = item.evaluate(context);
      pushed = context.findItem(itemName);
      if (pushed == null) {
        throw new ScriptException(getName(), "The item '" + itemName + "' does not exist.", element);
      }
    }
    context.push(pushed);
  }
}
