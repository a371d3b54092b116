package NorriTix;

/**
 * notequals: runs the children when the attribute is missing or differs from the value.
 */
class NotEqualsCondition extends BaseCondition {
  static final TagSet KEYWORDS = new TagSet("notequals", "rsb:notequals", "api:notequals", "arc:notequals");

  NotEqualsCondition(ScriptNode element) throws ScriptException {
    super(element, "notequals");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
