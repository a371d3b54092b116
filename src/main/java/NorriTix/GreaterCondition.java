package NorriTix;

/**
 * greater: runs the children when the attribute is greater than the value (as numbers when both are).
 */
class GreaterCondition extends BaseCondition {
  static final TagSet KEYWORDS = new TagSet("greater", "rsb:greater", "api:greater", "arc:greater");

  GreaterCondition(ScriptNode element) throws ScriptException {
    super(element, "greater");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
