package NorriTix;

import java.util.Enumeration;

import rssbus.RSBException;

/**
 * A keyword added through KeywordRegistry: it calls the operation registered for it, with the
 * element's attributes (evaluated) as the input, and runs the children for each item, as call
 * does.
 */
class RegisteredKeywordStatement extends CallKeyword {
  RegisteredKeywordStatement(ScriptNode element) throws ScriptException {
    super(element, KeywordRegistry.getKeywords().get(element.getKeyword()));
  }

  @Override
  protected AttributeSet inputItem(ConnectionContext context) throws RSBException {
    AttributeSet input = new AttributeSet("_input");
    for (Enumeration e = element.attributes.elements(); e.hasMoreElements();) {
      ScriptAttribute a = (ScriptAttribute) e.nextElement();
      input.setAttr(a.getName(), new ScriptExpression(a.getValue(), element).evaluate(context));
    }
    return input;
  }
}
