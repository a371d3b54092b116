package NorriTix;

import java.util.Enumeration;

import rssbus.RSBException;

/**
 * script: the root of a script, or a section of it that runs only for the methods its method
 * attribute lists (GET, POST, MERGE, DELETE).
 */
class ScriptKeyword extends BlockStatement implements Frame {
  static final TagSet KEYWORDS = new TagSet("script", "rsb:script", "api:script", "arc:script");
  private final ScriptExpression method;

  ScriptKeyword(ScriptNode element) throws ScriptException {
    super(element);
    method = expr("method");
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    if (method != null) {
      String[] methods = StringUtils.split(method.evaluate(context), true, ",");
      boolean found = false;
      for (String m : methods) {
        found |= m.trim().equalsIgnoreCase(context.getMethod());
      }
      if (!found) {
        return;
      }
    }
    runChildren(context);
  }

  @Override
  public void execute(ConnectionContext context) throws RSBException {
    bindReader(context);
  }

  /**
   * The info of the script: that of the first info element in it, or null.
   */
  @Override
  public OperationDescriptor getInfo(String scriptName) {
    InfoKeyword info = findInfo(element);
    return info == null ? null : info.getInfo(scriptName);
  }

  /**
   * None: the driver's scripts report nothing after a run.
   */
  @Override
  public WarningHandler getWarningHandler() {
    return null;
  }

  /**
   * None: a script gives its result as the items it pushes.
   */
  @Override
  public ResultReader getResultReader() {
    return null;
  }

  @Override
  public void setDirectory(String directory) {
    element.options.baseDirectory = directory;
  }

  @Override
  public void setPath(String path) {
    element.options.fileName = path;
  }

  @Override
  public String getPath() {
    return element.options.fileName;
  }

  private static InfoKeyword findInfo(ScriptNode node) {
    if (node.statement instanceof InfoKeyword) {
      return (InfoKeyword) node.statement;
    }
    for (Enumeration e = node.getChildren().elements(); e.hasMoreElements();) {
      InfoKeyword info = findInfo((ScriptNode) e.nextElement());
      if (info != null) {
        return info;
      }
    }
    return null;
  }

  @Override
  public void writeInfo(CodeBuilder builder, String className) throws RSBException {
    OperationDescriptor info = getInfo(className);
    builder.append("public String info() {").newLine().indent();
    builder.append("return " + CodeBuilder.quote(info == null ? null : info.toXml())).endStatement();
    builder.unindent().append("}").newLine().newLine();
  }

  @Override
  public void writeBody(CodeBuilder builder, boolean nested) throws RSBException {
    if (builder instanceof ClassCodeBuilder && !nested) {
      builder.append("public void body(RSBIntContext " + builder.getContextVariable() + ") throws RSBException {").newLine().indent();
      writeChildren(builder);
      builder.unindent().append("}").newLine().newLine();
    } else {
      writeChildren(builder);
    }
  }

  @Override
  public void writeDeclarations(CodeBuilder builder, boolean nested) throws RSBException {
    if (!nested) {
      builder.writeDeclarations();
      builder.newLine();
    }
  }

  @Override
  public void writeFunctions(CodeBuilder builder, boolean nested) throws RSBException {
    if (!nested) {
      builder.writeFunctions();
      // the keyword objects of the methods just written
      builder.writeDeclarations();
    }
  }

  /**
   * A script section inside another becomes a method of a generated class.
   */
  @Override
  public void bindWriter(CodeBuilder builder) throws RSBException {
    if (!(builder instanceof ClassCodeBuilder)) {
      super.bindWriter(builder);
      return;
    }
    builder.writeSource(element).newLine();
    String kw = builder.declareKeyword(keywordClass(), getName(), element.attributes);
    builder.endStatement();
    builder.appendFormat("if ({0}.Exec({1}, {2})) {3}({2})", new String[] { keywordClass(), kw, builder.getContextVariable(), builder.addFunction(this) })
        .endStatement();
  }
}
