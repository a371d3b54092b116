package NorriTix;

import rssbus.RSBException;

/**
 * throw: raises an error with the code (rsb:throw by default) and the description (desc,
 * description or message).
 */
class ThrowKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("throw", "rsb:throw", "api:throw", "arc:throw");
  private final ScriptExpression code;
  private final ScriptExpression desc;

  ThrowKeyword(ScriptNode element) throws ScriptException {
    super(element);
    code = expr("code");
    ScriptExpression d = expr("desc");
    if (d == null) {
      d = expr("description");
    }
    desc = d == null ? expr("message") : d;
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    String c = code == null ? "rsb:throw" : code.evaluate(context);
    throw new ScriptException(c, desc == null ? "" : desc.evaluate(context), element);
  }
}
