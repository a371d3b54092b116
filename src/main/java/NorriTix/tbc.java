package NorriTix;

/**
 * notequals: runs the children when the attribute is missing or differs from the value.
 */
class tbc extends BaseCondition {
  static final TagSet a = new TagSet("notequals", "rsb:notequals", "api:notequals", "arc:notequals");

  tbc(ScriptNode element) throws ScriptException {
    super(element, "notequals");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
