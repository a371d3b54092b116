package NorriTix;

/**
 * The print keyword.
 */
class vjd extends PrintStatement {
  static final TagSet a = new TagSet("print", "rsb:print", "api:print", "arc:print");

  vjd(ScriptNode element) {
    super(element);
  }
}
