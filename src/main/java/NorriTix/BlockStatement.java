package NorriTix;

import java.util.Enumeration;
import java.util.Vector;

import rssbus.RSBException;

/**
 * A keyword statement and the statements of its children, which StatementFactory registers in
 * script order. Catch children handle an error of the others; finally children run last in any
 * case.
 */
public abstract class BlockStatement implements EntrySink {
  protected ScriptNode element;
  protected String name;
  protected final Vector children = new Vector();

  protected BlockStatement() {
  }

  /**
   * The name is the element's, as StatementFactory matched it against the keyword's names.
   */
  protected BlockStatement(ScriptNode element) {
    this.element = element;
    this.name = element.getName();
  }

  public void addChild(ScriptNode child) {
    children.addElement(child);
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * The value of an attribute as an expression, or null when the element has none.
   */
  protected ScriptExpression expr(String attr) throws ScriptException {
    String v = element.getAttribute(attr);
    return v == null ? null : new ScriptExpression(v, element);
  }

  protected static String eval(ScriptExpression e, ConnectionContext ctx) throws RSBException {
    return e == null ? null : e.evaluate(ctx);
  }

  @Override
  public void bindReader(ConnectionContext context) throws RSBException {
    context.setLocation(element.position);
    context.enter(this);
    try {
      run(context);
    } catch (RSBException ex) {
      context.onError(this, ex);
      throw ex;
    } finally {
      context.exit(this);
    }
  }

  protected abstract void run(ConnectionContext context) throws RSBException;

  /**
   * Whether runChildren runs the child; keywords that pick among their children skip some.
   */
  protected boolean runs(EntrySink child) {
    return !(child instanceof CatchBlock || child instanceof FinallyKeyword || child instanceof ElseKeyword);
  }

  /**
   * Runs the children, hands an error to the catch children, and runs the finally children last.
   */
  protected void runChildren(ConnectionContext context) throws RSBException {
    try {
      runBody(context);
    } catch (RSBException ex) {
      if (!handle(ex, context)) {
        throw ex;
      }
    } finally {
      runFinally(context);
    }
  }

  /**
   * Runs the children that runs() admits, in order.
   */
  protected void runBody(ConnectionContext context) throws RSBException {
    for (Enumeration e = children.elements(); e.hasMoreElements();) {
      EntrySink s = ((ScriptNode) e.nextElement()).statement;
      if (s != null && runs(s)) {
        s.bindReader(context);
      }
    }
  }

  protected void runFinally(ConnectionContext context) throws RSBException {
    for (Enumeration e = children.elements(); e.hasMoreElements();) {
      EntrySink s = ((ScriptNode) e.nextElement()).statement;
      if (s instanceof FinallyKeyword) {
        s.bindReader(context);
      }
    }
  }

  /**
   * Hands the error to the catch children in turn; true when one of them caught it.
   */
  protected boolean handle(RSBException ex, ConnectionContext context) throws RSBException {
    for (Enumeration e = children.elements(); e.hasMoreElements();) {
      EntrySink s = ((ScriptNode) e.nextElement()).statement;
      if (s instanceof CatchBlock) {
        CatchBlock cb = (CatchBlock) s;
        cb.setError(ex);
        cb.bindReader(context);
        if (cb.isCaught()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The class of the keyword object generated code uses, such as RSBSetKeyWord.
   */
  protected String keywordClass() {
    String local = getName().substring(getName().indexOf(':') + 1);
    return "RSB" + Character.toUpperCase(local.charAt(0)) + local.substring(1) + "KeyWord";
  }

  /**
   * How generated code enters the children: "if" runs them once when Exec says so, "while" once
   * per item Next gives.
   */
  protected boolean loops() {
    return false;
  }

  @Override
  public void bindWriter(CodeBuilder builder) throws RSBException {
    builder.writeSource(element).newLine();
    String kw = builder.declareKeyword(keywordClass(), getName(), element.attributes);
    builder.endStatement();
    if (children.isEmpty()) {
      builder.appendFormat("{0}.Exec({1}, {2})", new String[] { keywordClass(), kw, builder.getContextVariable() }).endStatement();
      return;
    }
    builder.appendFormat(loops() ? "while ({0}.Next({1}, {2})) " : "if ({0}.Exec({1}, {2})) ",
        new String[] { keywordClass(), kw, builder.getContextVariable() }).append("{").newLine().indent();
    writeChildren(builder);
    builder.unindent().append("}").newLine();
  }

  /**
   * Writes the children; with catch children, inside a try whose error they are given.
   */
  protected void writeChildren(CodeBuilder builder) throws RSBException {
    boolean catches = false;
    for (Enumeration e = children.elements(); e.hasMoreElements();) {
      catches |= ((ScriptNode) e.nextElement()).statement instanceof CatchBlock;
    }
    if (!catches) {
      for (Enumeration e = children.elements(); e.hasMoreElements();) {
        EntrySink s = ((ScriptNode) e.nextElement()).statement;
        if (s != null) {
          s.bindWriter(builder);
        }
      }
      return;
    }
    builder.openScope();
    builder.append("boolean " + builder.localName("caughtEx") + " = false").endStatement();
    builder.append("try {").newLine().indent();
    for (Enumeration e = children.elements(); e.hasMoreElements();) {
      EntrySink s = ((ScriptNode) e.nextElement()).statement;
      if (s != null && !(s instanceof CatchBlock)) {
        s.bindWriter(builder);
      }
    }
    builder.unindent().append("} catch (RSBException " + builder.localName("exr") + ") {").newLine().indent();
    for (Enumeration e = children.elements(); e.hasMoreElements();) {
      EntrySink s = ((ScriptNode) e.nextElement()).statement;
      if (s instanceof CatchBlock) {
        s.bindWriter(builder);
      }
    }
    builder.append("if (!" + builder.localName("caughtEx") + ") throw " + builder.localName("exr")).endStatement();
    builder.unindent().append("}").newLine();
    builder.closeScope();
  }
}
