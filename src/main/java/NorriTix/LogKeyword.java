package NorriTix;

import rssbus.RSBException;

/**
 * log: writes the text of its text attribute to the connection's log, at the level its level
 * attribute gives (1 by default).
 */
class LogKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("log", "rsb:log", "api:log", "arc:log");
  private final ScriptExpression text;
  private final int level;

  LogKeyword(ScriptNode element) throws ScriptException {
    super(element);
    text = expr("text");
    level = StringUtils.toInt(element.getAttribute("level"), 1);
    if (text == null) {
      throw new ScriptException(getName(), "Attribute 'text' must be specified for " + getName() + ".", element);
    }
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    Object connection = context.getObject("connection");
    String message = text.evaluate(context);
    if (connection instanceof ConnectionProperties && ((ConnectionProperties) connection).getLogger() != null) {
      ((ConnectionProperties) connection).getLogger().log(level, "Script", message);
    }
  }
}
