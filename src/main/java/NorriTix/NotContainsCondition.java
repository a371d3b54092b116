package NorriTix;

/**
 * notcontains: runs the children when the attribute is missing or does not contain the value.
 */
class NotContainsCondition extends BaseCondition {
  static final TagSet KEYWORDS = new TagSet("notcontains", "rsb:notcontains", "api:notcontains", "arc:notcontains");

  NotContainsCondition(ScriptNode element) throws ScriptException {
    super(element, "notcontains");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
