package NorriTix;

/**
 * comment: its children are not run.
 */
class jme extends BlockStatement {
  static final TagSet a = new TagSet("comment", "rsb:comment", "api:comment", "arc:comment");

  jme(ScriptNode element) {
    super(element);
  }

  @Override
  protected void run(ConnectionContext context) {
  }

  @Override
  public void bindWriter(CodeBuilder builder) {
  }
}
