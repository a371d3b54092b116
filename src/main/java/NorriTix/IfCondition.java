package NorriTix;

/**
 * if and check: runs the children when the condition holds; its operator attribute picks the
 * test, equals when a value is given and notnull otherwise.
 */
class IfCondition extends BaseCondition {
  static final TagSet KEYWORDS = new TagSet("if", "rsb:if", "api:if", "arc:if", "check", "rsb:check", "api:check", "arc:check");

  IfCondition(ScriptNode element) throws ScriptException {
    super(element, element.getAttribute("value") == null ? "notnull" : "equals");
  }

  @Override
  public String getTagName() {
    return name;
  }
}
