package NorriTix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import rssbus.RSBException;

/**
 * print: writes its text, with its [references] evaluated, to the context's output, then runs
 * its children. The script builder makes one for the text between tags.
 */
public class PrintStatement extends BlockStatement {
  private ScriptExpression text;

  protected PrintStatement(ScriptNode element) {
    super(element);
  }

  /**
   * Adds text after the element's text.
   */
  public void appendText(String more) {
    element.text.append(more);
    text = null;
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    if (text == null) {
      text = new ScriptExpression(element.getText(), element);
    }
    String out = text.evaluate(context);
    if (context.getOutputStream() != null && out.length() > 0) {
      try {
        context.getOutputStream().write(out.getBytes(StandardCharsets.UTF_8));
      } catch (IOException ex) {
        throw new ScriptException(getName(), "Could not write the output: " + StringUtils.describe(ex), element);
      }
    }
    runChildren(context);
  }

  @Override
  public void bindWriter(CodeBuilder builder) throws RSBException {
    if (element.getText().length() > 0) {
      builder.append(keywordClass() + ".Print(").appendWriter().append(", ")
          .appendValue(keywordClass(), getName(), new ScriptExpression(element.getText(), element), "null").append(")").endStatement();
    }
    writeChildren(builder);
  }
}
