package NorriTix;

import rssbus.RSBException;

/**
 * include: parses the script file named by file (relative to the including script) and runs it
 * in the same context, so it shares the items.
 */
class IncludeKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("include", "rsb:include", "api:include", "arc:include");
  private final ScriptExpression file;

  IncludeKeyword(ScriptNode element) throws ScriptException {
    super(element);
    file = expr("file");
    if (file == null) {
      throw new ScriptException(getName(), "Attribute 'file' must be specified for " + getName() + ".", element);
    }
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    String path = file.evaluate(context);
    String base = element.options == null ? null : element.options.baseDirectory;
    if (base != null) {
      path = PathUtil.resolve(context, base, path);
    }
    RsbScriptBuilder script = new RsbScriptBuilder(path);
    script.parseScript();
    script.execute(context);
  }
}
