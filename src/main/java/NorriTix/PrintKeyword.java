package NorriTix;

/**
 * The print keyword.
 */
class PrintKeyword extends PrintStatement {
  static final TagSet KEYWORDS = new TagSet("print", "rsb:print", "api:print", "arc:print");

  PrintKeyword(ScriptNode element) {
    super(element);
  }
}
