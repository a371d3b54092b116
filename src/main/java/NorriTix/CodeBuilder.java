package NorriTix;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBException;

/**
 * Writes a parsed script as code: each statement becomes a keyword object and a call of it.
 * Options (header, info, body, footer: on unless set to false; rtk) shape the page a script
 * builder writes.
 */
public class CodeBuilder {
  private final StringBuilder out = new StringBuilder();
  private final Hashtable<String, String> options = new Hashtable<String, String>();
  private final Vector<String> declarations = new Vector<String>();
  private final Vector<Frame> functions = new Vector<Frame>();
  private final Vector<Integer> scopes = new Vector<Integer>();
  private int indent;
  private boolean lineStart = true;
  private int counter;

  public String getBuilderName() {
    return "Code Builder";
  }

  public void setOption(String name, String value) {
    options.put(name.toLowerCase(), value);
  }

  public String getOption(String name, String defaultValue) {
    String v = options.get(name.toLowerCase());
    return v == null ? defaultValue : v;
  }

  public boolean isEnabled(String name, boolean defaultValue) {
    return StringUtils.toBoolean(options.get(name.toLowerCase()), defaultValue);
  }

  public String getContextVariable() {
    return "ctx";
  }

  public CodeBuilder appendContextVariable() {
    return append(getContextVariable());
  }

  /**
   * Whether keyword objects become fields (written by writeDeclarations) rather than locals.
   */
  protected boolean declaresFields() {
    return false;
  }

  public CodeBuilder append(String text) {
    if (lineStart && text.length() > 0) {
      for (int i = 0; i < indent; i++) {
        out.append("  ");
      }
      lineStart = false;
    }
    out.append(text);
    return this;
  }

  /**
   * Appends the text with {0}, {1}, ... filled from args.
   */
  public CodeBuilder appendFormat(String format, String[] args) {
    for (int i = 0; i < args.length; i++) {
      format = format.replace("{" + i + "}", args[i]);
    }
    return append(format);
  }

  public CodeBuilder newLine() {
    out.append(StringUtils.LINE_SEPARATOR);
    lineStart = true;
    return this;
  }

  public CodeBuilder endStatement() {
    return append(";").newLine();
  }

  public CodeBuilder indent() {
    indent++;
    return this;
  }

  public CodeBuilder unindent() {
    indent--;
    return this;
  }

  /**
   * The keyword by its name alone, as a builder that writes no code records a statement.
   */
  public CodeBuilder writeKeyword(String name) {
    return append("// " + name).newLine();
  }

  /**
   * A comment with the element's start tag and its place in the script.
   */
  public CodeBuilder writeSource(ScriptNode node) {
    String src = node.getSource().replace("\r", " ").replace("\n", " ");
    return append("// line " + node.position.line + ": " + src);
  }

  /**
   * Declares the object of a keyword and returns its variable name.
   */
  public String declareKeyword(String keywordClass, String name, ScriptExpression expr) {
    return declare(keywordClass, "new " + keywordClass + "(" + quote(name) + ", " + quote(expr == null ? null : expr.toString()) + ")");
  }

  /**
   * Declares the object of a keyword given its element's attributes as name and value pairs.
   */
  public String declareKeyword(String keywordClass, String name, Vector attributes) {
    StringBuilder sb = new StringBuilder("new String[] {");
    for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
      ScriptAttribute a = (ScriptAttribute) e.nextElement();
      sb.append(quote(a.getName())).append(", ").append(quote(a.getValue()));
      if (e.hasMoreElements()) {
        sb.append(", ");
      }
    }
    sb.append("}");
    return declare(keywordClass, "new " + keywordClass + "(" + quote(name) + ", " + sb + ")");
  }

  private String declare(String keywordClass, String init) {
    String var = "kw" + (++counter);
    if (declaresFields()) {
      declarations.addElement("private " + keywordClass + " " + var);
      append(var + " = " + init);
    } else {
      append(keywordClass + " " + var + " = " + init);
    }
    return var;
  }

  /**
   * Writes the fields of the keyword objects declared so far.
   */
  public void writeDeclarations() {
    for (String d : declarations) {
      append(d).endStatement();
    }
    declarations.clear();
  }

  /**
   * Has a nested frame written as a method of its own; returns the method's name.
   */
  public String addFunction(Frame frame) {
    functions.addElement(frame);
    return "script" + functions.size();
  }

  /**
   * Writes the methods of the nested frames, including those their bodies add.
   */
  public void writeFunctions() throws RSBException {
    for (int i = 0; i < functions.size(); i++) {
      append("private void script" + (i + 1) + "(RSBIntContext " + getContextVariable() + ") throws RSBException {").newLine().indent();
      functions.elementAt(i).writeBody(this, true);
      unindent().append("}").newLine().newLine();
    }
  }

  /**
   * Starts a block whose local names (localName) are its own.
   */
  public void openScope() {
    scopes.addElement(++counter);
  }

  public void closeScope() {
    scopes.removeElementAt(scopes.size() - 1);
  }

  /**
   * The name of a local variable of the innermost scope.
   */
  public String localName(String base) {
    return scopes.isEmpty() ? base : base + scopes.lastElement();
  }

  /**
   * Appends the code that evaluates a value of a keyword.
   */
  public CodeBuilder appendValue(String keywordClass, String name, ScriptExpression expr, String directory) {
    return append(keywordClass + ".Eval(" + getContextVariable() + ", " + quote(name) + ", " + quote(expr == null ? null : expr.toString()) + ", "
        + directory + ")");
  }

  /**
   * Appends the code that gives the output a script writes to.
   */
  public CodeBuilder appendWriter() {
    return append(getContextVariable() + ".getOutputStream()");
  }

  public static String quote(String text) {
    if (text == null) {
      return "null";
    }
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n") + "\"";
  }

  public String toString() {
    return out.toString();
  }

  // ---- names from a script's path

  /**
   * The file name without its directory and extension.
   */
  public static String getBaseName(String path) {
    String name = new File(path).getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public static String getExtension(String path) {
    String name = new File(path).getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  /**
   * The class a script compiles to: its base name as an identifier.
   */
  public static String getClassName(String path) {
    return identifier(getBaseName(path));
  }

  /**
   * The package a script compiles to: its directory names as identifiers, or "rsbscripts".
   */
  public static String getPackageName(String path) {
    return getNamespace(path, true);
  }

  /**
   * The package of the script's directory; with lowerCase its names are lowercased.
   */
  public static String getNamespace(String path, boolean lowerCase) {
    String parent = new File(path).getParent();
    StringBuilder sb = new StringBuilder();
    if (parent != null) {
      for (String part : parent.split("[/\\\\]")) {
        if (part.length() > 0 && !part.equals(".") && !part.endsWith(":")) {
          sb.append(sb.length() > 0 ? "." : "").append(identifier(lowerCase ? part.toLowerCase() : part));
        }
      }
    }
    return sb.length() == 0 ? "rsbscripts" : sb.toString();
  }

  private static String identifier(String text) {
    StringBuilder sb = new StringBuilder();
    for (char c : text.toCharArray()) {
      sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
    }
    if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0))) {
      sb.insert(0, '_');
    }
    return sb.toString();
  }
}
