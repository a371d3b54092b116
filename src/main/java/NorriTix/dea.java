package NorriTix;

/**
 * match: runs the children when the attribute matches the regular expression in value.
 */
class dea extends BaseCondition {
  static final TagSet a = new TagSet("match", "rsb:match", "api:match", "arc:match");

  dea(ScriptNode element) throws ScriptException {
    super(element, "match");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
