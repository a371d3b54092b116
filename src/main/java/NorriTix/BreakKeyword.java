package NorriTix;

import rssbus.RSBException;

/**
 * break: ends the enum or call around it; anywhere else it is an error when the script is parsed.
 */
class BreakKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("break", "rsb:break", "api:break", "arc:break");

  BreakKeyword(ScriptNode element) throws ScriptException {
    super(element);
    if (!insideLoop(element)) {
      throw new BreakMisuseException(element.position);
    }
  }

  /**
   * True when an enclosing element is an enum or a call.
   */
  static boolean insideLoop(ScriptNode element) {
    for (ScriptNode p = element.getParent(); p != null; p = p.getParent()) {
      if (p.statement instanceof EnumKeyword || p.statement instanceof CallKeyword) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    throw new LoopSignal(false);
  }
}
