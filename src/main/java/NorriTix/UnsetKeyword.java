package NorriTix;

import rssbus.RSBException;

/**
 * unset: removes an attribute from an item (the item attribute, an "item.attr" name, or the
 * current item).
 */
class UnsetKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("unset", "rsb:unset", "api:unset", "arc:unset");
  private final ScriptExpression attr;
  private final ScriptExpression item;

  UnsetKeyword(ScriptNode element) throws ScriptException {
    super(element);
    attr = expr("attr");
    item = expr("item");
    if (attr == null) {
      throw new ScriptException(getName(), "Attribute 'attr' must be specified for " + getName() + ".", element);
    }
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    String attrName = attr.evaluate(context);
    AttributeSet target = item == null ? null : context.findItem(item.evaluate(context));
    int dot = attrName.indexOf('.');
    if (item == null && dot > 0) {
      target = context.findItem(attrName.substring(0, dot));
      attrName = attrName.substring(dot + 1);
    } else if (item == null) {
      target = context.currentItem();
    }
    if (target != null) {
      target.remove(attrName);
    }
  }
}
