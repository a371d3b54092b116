package NorriTix;

/**
 * equals: runs the children when the attribute equals the value.
 */
class ugf extends BaseCondition {
  static final TagSet a = new TagSet("equals", "rsb:equals", "api:equals", "arc:equals");

  ugf(ScriptNode element) throws ScriptException {
    super(element, "equals");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
