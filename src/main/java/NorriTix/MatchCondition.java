package NorriTix;

/**
 * match: runs the children when the attribute matches the regular expression in value.
 */
class MatchCondition extends BaseCondition {
  static final TagSet KEYWORDS = new TagSet("match", "rsb:match", "api:match", "arc:match");

  MatchCondition(ScriptNode element) throws ScriptException {
    super(element, "match");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
