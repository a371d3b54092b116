package NorriTix;

/**
 * equals: runs the children when the attribute equals the value.
 */
class EqualsCondition extends BaseCondition {
  static final TagSet KEYWORDS = new TagSet("equals", "rsb:equals", "api:equals", "arc:equals");

  EqualsCondition(ScriptNode element) throws ScriptException {
    super(element, "equals");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
