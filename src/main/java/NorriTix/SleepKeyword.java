package NorriTix;

import rssbus.RSBException;

/**
 * sleep: waits for the milliseconds its ms attribute gives.
 */
class SleepKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("sleep", "rsb:sleep", "api:sleep", "arc:sleep");
  private final ScriptExpression ms;

  SleepKeyword(ScriptNode element) throws ScriptException {
    super(element);
    ms = expr("ms");
    if (ms == null) {
      throw new ScriptException(getName(), "Attribute 'ms' must be specified for " + getName() + ".", element);
    }
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    try {
      Thread.sleep(StringUtils.toInt(ms.evaluate(context), 0));
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      throw new ScriptException(getName(), "The wait was interrupted.", element);
    }
  }
}
