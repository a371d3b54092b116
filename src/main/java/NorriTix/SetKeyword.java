package NorriTix;

import rssbus.RSBException;

/**
 * set: sets an attribute of an item (the item attribute, an "item.attr" name, or the current
 * item) to the value, or copies the attributes of the item named by copy. With append the value
 * is added after those the attribute has; the name is read as an item's setAttr reads it.
 */
class SetKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("set", "rsb:set", "api:set", "arc:set");
  protected String item;
  protected String attr;
  protected String value;
  protected String copy;
  protected boolean append;
  /**
   * The element whose text a subclass may take as the value.
   */
  protected ScriptNode source;
  private ScriptExpression valueExpr;

  SetKeyword(ScriptNode element) throws ScriptException {
    super(element);
    source = element;
    init(element.getAttribute("item"), element.getAttribute("attr"), element.getAttribute("value"), element.getAttribute("copy"),
        element.getAttribute("append"));
  }

  /**
   * A set made by generated code: the keyword name and its attributes.
   */
  SetKeyword(String name, String item, String attr, String value, String copy, String append) throws ScriptException {
    this.name = name;
    init(item, attr, value, copy, append);
  }

  private void init(String item, String attr, String value, String copy, String append) throws ScriptException {
    this.item = item;
    this.attr = attr;
    this.value = value;
    this.copy = copy;
    this.append = StringUtils.toBoolean(append, false);
    if (attr == null && copy == null) {
      throw new ScriptException(name, "Attribute 'attr' must be specified for " + name + ".", element);
    }
    valueExpr = value == null ? null : new ScriptExpression(value, element);
  }

  protected String resolveValue(ConnectionContext context) throws RSBException {
    return valueExpr == null ? "" : valueExpr.evaluate(context);
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    AttributeSet target = item == null ? null : context.getItem(new ScriptExpression(item, element).evaluate(context));
    if (copy != null) {
      AttributeSet from = context.findItem(new ScriptExpression(copy, element).evaluate(context));
      (target == null ? context.currentItem() : target).addAll(from);
    }
    if (attr == null) {
      return;
    }
    String attrName = new ScriptExpression(attr, element).evaluate(context);
    int dot = attrName.indexOf('.');
    if (target == null && dot > 0) {
      target = context.getItem(attrName.substring(0, dot));
      attrName = attrName.substring(dot + 1);
    }
    if (target == null) {
      target = context.currentItem();
    }
    String v = resolveValue(context);
    if (target instanceof AttributeProvider) {
      ((AttributeProvider) target).put(attrName, v);
    } else if (append) {
      target.addAttr(attrName, v);
    } else {
      new ItemImpl(target).setAttr(attrName, v);
    }
  }

  @Override
  public void bindWriter(CodeBuilder builder) throws RSBException {
    appendKeyword(builder, keywordClass());
  }

  /**
   * Writes the keyword object, made from the attributes, and its call.
   */
  protected void appendKeyword(CodeBuilder builder, String keywordClass) {
    if (element != null) {
      builder.writeSource(element).newLine();
    }
    java.util.Vector attributes = new java.util.Vector();
    // a setc's value is its content
    String v = value == null && source != null && source.getText().length() > 0 ? source.getText() : value;
    String[][] pairs = { { "item", item }, { "attr", attr }, { "value", v }, { "copy", copy }, { "append", append ? "true" : null } };
    for (String[] pair : pairs) {
      if (pair[1] != null) {
        attributes.addElement(new ScriptAttribute(pair[0], pair[1]));
      }
    }
    String kw = builder.declareKeyword(keywordClass, name, attributes);
    builder.endStatement();
    builder.appendFormat("{0}.Exec({1}, {2})", new String[] { keywordClass, kw, builder.getContextVariable() }).endStatement();
  }
}
