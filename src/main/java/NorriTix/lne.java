package NorriTix;

/**
 * notcontains: runs the children when the attribute is missing or does not contain the value.
 */
class lne extends BaseCondition {
  static final TagSet a = new TagSet("notcontains", "rsb:notcontains", "api:notcontains", "arc:notcontains");

  lne(ScriptNode element) throws ScriptException {
    super(element, "notcontains");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
