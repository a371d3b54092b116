package NorriTix;

/**
 * comment: its children are not run.
 */
class CommentKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("comment", "rsb:comment", "api:comment", "arc:comment");

  CommentKeyword(ScriptNode element) {
    super(element);
  }

  @Override
  protected void run(ConnectionContext context) {
  }

  @Override
  public void bindWriter(CodeBuilder builder) {
  }
}
