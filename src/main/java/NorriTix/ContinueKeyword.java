package NorriTix;

import rssbus.RSBException;

/**
 * continue: goes on with the next value of the enum, or the next item of the call, around it.
 */
class ContinueKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("continue", "rsb:continue", "api:continue", "arc:continue");

  ContinueKeyword(ScriptNode element) throws ScriptException {
    super(element);
    if (!BreakKeyword.insideLoop(element)) {
      throw new ScriptException(getName(), getName() + " can only be used within a enum or call", element);
    }
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    throw new LoopSignal(true);
  }
}
