package NorriTix;

/**
 * less: runs the children when the attribute is less than the value (as numbers when both are).
 */
class mae extends BaseCondition {
  static final TagSet a = new TagSet("less", "rsb:less", "api:less", "arc:less");

  mae(ScriptNode element) throws ScriptException {
    super(element, "less");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
