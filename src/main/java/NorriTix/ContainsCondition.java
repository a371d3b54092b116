package NorriTix;

/**
 * contains: runs the children when the attribute contains the value.
 */
class ContainsCondition extends BaseCondition {
  static final TagSet KEYWORDS = new TagSet("contains", "rsb:contains", "api:contains", "arc:contains");

  ContainsCondition(ScriptNode element) throws ScriptException {
    super(element, "contains");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
