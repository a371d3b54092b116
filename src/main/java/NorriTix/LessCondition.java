package NorriTix;

/**
 * less: runs the children when the attribute is less than the value (as numbers when both are).
 */
class LessCondition extends BaseCondition {
  static final TagSet KEYWORDS = new TagSet("less", "rsb:less", "api:less", "arc:less");

  LessCondition(ScriptNode element) throws ScriptException {
    super(element, "less");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
