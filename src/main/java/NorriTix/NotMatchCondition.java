package NorriTix;

/**
 * notmatch: runs the children when the attribute is missing or does not match the regular expression.
 */
class NotMatchCondition extends BaseCondition {
  static final TagSet KEYWORDS = new TagSet("notmatch", "rsb:notmatch", "api:notmatch", "arc:notmatch");

  NotMatchCondition(ScriptNode element) throws ScriptException {
    super(element, "notmatch");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
