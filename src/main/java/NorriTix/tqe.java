package NorriTix;

/**
 * null: runs the children when the attribute is missing or empty.
 */
class tqe extends BaseCondition {
  static final TagSet a = new TagSet("null", "rsb:null", "api:null", "arc:null");

  tqe(ScriptNode element) throws ScriptException {
    super(element, "null");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
