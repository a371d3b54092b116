package NorriTix;

import java.util.Enumeration;

import rssbus.RSBException;

/**
 * select: runs the first case child whose value matches the value (a comma-separated list, with
 * * and ? as wildcards, in any case), or else the default children.
 */
class SelectKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("select", "rsb:select", "api:select", "arc:select");
  private final ScriptExpression value;

  SelectKeyword(ScriptNode element) throws ScriptException {
    super(element);
    value = expr("value");
    if (value == null) {
      throw new ScriptException(getName(), "Attribute 'value' must be specified for " + getName() + ".", element);
    }
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    String v = value.evaluate(context);
    for (Enumeration e = children.elements(); e.hasMoreElements();) {
      EntrySink s = ((ScriptNode) e.nextElement()).statement;
      if (s instanceof CaseKeyword && ((CaseKeyword) s).matches(v, context)) {
        s.bindReader(context);
        return;
      }
    }
    for (Enumeration e = children.elements(); e.hasMoreElements();) {
      EntrySink s = ((ScriptNode) e.nextElement()).statement;
      if (s instanceof DefaultKeyword) {
        s.bindReader(context);
      }
    }
  }
}
