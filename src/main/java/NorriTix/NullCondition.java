package NorriTix;

/**
 * null: runs the children when the attribute is missing or empty.
 */
class NullCondition extends BaseCondition {
  static final TagSet KEYWORDS = new TagSet("null", "rsb:null", "api:null", "arc:null");

  NullCondition(ScriptNode element) throws ScriptException {
    super(element, "null");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
