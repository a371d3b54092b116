package NorriTix;

import java.util.Enumeration;
import java.util.Vector;

import rssbus.RSBException;

/**
 * A condition on an attribute (attr, of the item item names or of the current item) and a value:
 * when it holds the children run, otherwise the else children. With action="break" it ends the
 * enum or call around it when it holds. Operators: notnull, null, equals, notequals, contains,
 * match (a regular expression), greater, less (as numbers when both are), and not+operator.
 */
abstract class BaseCondition extends BlockStatement {
  protected ScriptExpression attrExpr;
  protected ScriptExpression valueExpr;
  protected ScriptExpression itemExpr;
  protected String action;
  protected String operator;

  protected BaseCondition() {
  }

  /**
   * Reads attr, value, item, action and operator; operator defaults to the one given.
   */
  protected BaseCondition(ScriptNode element, String defaultOperator) throws ScriptException {
    super(element);
    operator = defaultOperator;
    for (Enumeration e = element.attributes.elements(); e.hasMoreElements();) {
      ScriptAttribute a = (ScriptAttribute) e.nextElement();
      String n = a.getName().toLowerCase();
      if (n.equals("attr")) {
        attrExpr = new ScriptExpression(a.getValue(), element);
      } else if (n.equals("value")) {
        valueExpr = new ScriptExpression(a.getValue(), element);
      } else if (n.equals("item")) {
        itemExpr = new ScriptExpression(a.getValue(), element);
      } else if (n.equals("action")) {
        action = a.getValue();
      } else if (n.equals("operator")) {
        operator = a.getValue().toLowerCase();
      } else {
        throw new ScriptException(getName(), "Unknown attribute " + a.getName() + ".", element);
      }
    }
    if (attrExpr == null && itemExpr == null) {
      throw new ScriptException(getName(), "Attribute 'attr' must be specified for " + getName() + ".", element);
    }
  }

  public abstract String getTagName();

  @Override
  public String getName() {
    return getTagName();
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    boolean holds = test(context);
    if (action != null) {
      if (!action.equalsIgnoreCase("break")) {
        throw new ScriptException(getName(), "Unknown action " + action + ".", element);
      }
      if (holds) {
        throw new LoopSignal(false);
      }
      return;
    }
    if (holds) {
      runChildren(context);
    } else {
      for (Enumeration e = children.elements(); e.hasMoreElements();) {
        EntrySink s = ((ScriptNode) e.nextElement()).statement;
        if (s instanceof ElseKeyword) {
          s.bindReader(context);
        }
      }
    }
  }

  /**
   * Whether the condition holds. Without attr, the item itself is tested for existence.
   */
  protected boolean test(ConnectionContext context) throws RSBException {
    AttributeSet item = context.currentItem();
    if (itemExpr != null) {
      item = context.findItem(itemExpr.evaluate(context));
    }
    String op = operator;
    boolean negate = op.startsWith("not") && !op.equals("notnull") && !op.equals("notequals");
    if (negate) {
      op = op.substring(3);
    }
    String v = null;
    if (attrExpr == null) {
      v = item == null ? null : "item";
    } else {
      String attr = attrExpr.evaluate(context);
      if (itemExpr == null && context.referencedItem(attr) != null) {
        item = context.referencedItem(attr);
        attr = attr.substring(attr.indexOf('.') + 1);
      }
      Vector values = item == null ? null : item.getValues(attr, true);
      v = values == null || values.isEmpty() ? null : (String) values.elementAt(0);
    }
    String expected = valueExpr == null ? "" : valueExpr.evaluate(context);
    boolean result;
    if (op.equals("notnull")) {
      result = v != null && v.length() > 0;
    } else if (op.equals("null")) {
      result = v == null || v.length() == 0;
    } else if (op.equals("equals")) {
      result = v != null && v.equals(expected);
    } else if (op.equals("notequals")) {
      result = v == null || !v.equals(expected);
    } else if (op.equals("contains")) {
      result = v != null && v.contains(expected);
    } else if (op.equals("match")) {
      result = v != null && v.matches(expected);
    } else if (op.equals("greater") || op.equals("less")) {
      int cmp = v == null ? -1 : compare(v, expected);
      result = op.equals("greater") ? cmp > 0 : cmp < 0;
    } else {
      throw new ScriptException(getName(), "Unknown operator " + operator + ".", element);
    }
    return negate != result;
  }

  private static int compare(String a, String b) {
    try {
      return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
    } catch (NumberFormatException ex) {
      return a.compareTo(b);
    }
  }
}
