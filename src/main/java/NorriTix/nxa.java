package NorriTix;

/**
 * contains: runs the children when the attribute contains the value.
 */
class nxa extends BaseCondition {
  static final TagSet b = new TagSet("contains", "rsb:contains", "api:contains", "arc:contains");

  nxa(ScriptNode element) throws ScriptException {
    super(element, "contains");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
