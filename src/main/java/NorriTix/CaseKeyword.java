package NorriTix;

import rssbus.RSBException;

/**
 * case: a branch of select, taken when its value matches.
 */
class CaseKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("case", "rsb:case", "api:case", "arc:case");
  private final ScriptExpression value;

  CaseKeyword(ScriptNode element) throws ScriptException {
    super(element);
    value = expr("value");
    if (value == null || element.getParent() == null || !(element.getParent().statement instanceof SelectKeyword)) {
      throw new ScriptException(getName(), getName() + " needs a value and can only be used within select.", element);
    }
  }

  boolean matches(String selected, ConnectionContext context) throws RSBException {
    return ErrorUtils.matchesCode(selected, value.evaluate(context));
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    runChildren(context);
  }
}
