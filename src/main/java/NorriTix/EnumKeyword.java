package NorriTix;

import java.util.Vector;

import rssbus.RSBException;

/**
 * enum (and each): runs the children once for each value of a list (list, with separator, "," by
 * default), of a range ("1..5"), of a multi-valued attribute (attr), or for each attribute of an
 * item (item). A loop item is current meanwhile, holding _value, _index (from 1), _count and,
 * for attributes, _attr; break ends the loop and continue goes on with the next value.
 */
class EnumKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("enum", "rsb:enum", "api:enum", "arc:enum", "each", "rsb:each", "api:each", "arc:each");
  private final ScriptExpression list;
  private final ScriptExpression separator;
  private final ScriptExpression range;
  private final ScriptExpression attr;
  private final ScriptExpression item;

  EnumKeyword(ScriptNode element) throws ScriptException {
    super(element);
    list = expr("list");
    separator = expr("separator");
    range = expr("range");
    attr = expr("attr");
    item = expr("item");
    if (list == null && range == null && attr == null && item == null) {
      throw new ScriptException(getName(), "One of the attributes list, range, attr or item must be specified for " + getName() + ".", element);
    }
  }

  @Override
  protected boolean loops() {
    return true;
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    Vector<String[]> values = new Vector<String[]>();
    if (list != null) {
      String sep = separator == null ? "," : separator.evaluate(context);
      for (String v : StringUtils.split(list.evaluate(context), true, sep)) {
        values.addElement(new String[] { v.trim(), null });
      }
    } else if (range != null) {
      String[] bounds = range.evaluate(context).split("\\.\\.");
      int from = Integer.parseInt(bounds[0].trim());
      int to = Integer.parseInt(bounds[bounds.length - 1].trim());
      for (int i = from; from <= to ? i <= to : i >= to; i += from <= to ? 1 : -1) {
        values.addElement(new String[] { String.valueOf(i), null });
      }
    } else if (attr != null) {
      String attrName = attr.evaluate(context);
      Vector v = context.currentItem().getValues(attrName, true);
      for (int i = 0; v != null && i < v.size(); i++) {
        values.addElement(new String[] { (String) v.elementAt(i), attrName });
      }
    } else {
      String itemName = item.evaluate(context);
      AttributeSet set = context.findItem(itemName);
      if (set == null) {
        throw new ScriptException(getName(), "The item '" + itemName + "' does not exist.", element);
      }
      for (String name : set.getNames()) {
        for (String v : set.getValues(name)) {
          values.addElement(new String[] { v, name });
        }
      }
    }
    try {
      for (int i = 0; i < values.size(); i++) {
        AttributeSet loop = new AttributeSet("_enum");
        loop.setParent(context.currentItem());
        loop.setAttr("_value", values.elementAt(i)[0]);
        loop.setAttr("_index", String.valueOf(i + 1));
        loop.setAttr("_count", String.valueOf(values.size()));
        if (values.elementAt(i)[1] != null) {
          loop.setAttr("_attr", values.elementAt(i)[1]);
        }
        context.pushItem(loop);
        try {
          runBody(context);
        } catch (LoopSignal signal) {
          if (!signal.next) {
            break;
          }
        } finally {
          context.popItem();
        }
      }
    } catch (RSBException ex) {
      if (!handle(ex, context)) {
        throw ex;
      }
    } finally {
      runFinally(context);
    }
  }
}
