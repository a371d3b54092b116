package NorriTix;

/**
 * notmatch: runs the children when the attribute is missing or does not match the regular expression.
 */
class qif extends BaseCondition {
  static final TagSet a = new TagSet("notmatch", "rsb:notmatch", "api:notmatch", "arc:notmatch");

  qif(ScriptNode element) throws ScriptException {
    super(element, "notmatch");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
