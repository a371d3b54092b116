package NorriTix;

import java.io.File;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Reads script text and builds the element tree. Elements with a script prefix (rsb:, api:,
 * arc:, declared or not) or without a prefix under a script default namespace become nodes and
 * are reported to the listener; other markup is template text. Inside a data section (the info
 * block) every element becomes a node and nothing is reported. Text may be given in several
 * scan calls; a construct cut at the end of one call is finished by the next.
 */
public class ScriptScanner {
  public ScriptNode currentNode;
  public int line = 1;
  public int column = 1;
  public String fileName = "";
  public String scriptName;
  /**
   * The directory of the script file, against which relative names in it are resolved; set when
   * scanning starts.
   */
  public String baseDirectory;
  /**
   * Line and column where the script's own text starts, after a preamble.
   */
  public int startLine;
  public int startColumn;

  private final ScriptFrame frame;
  private final ScannerListener listener;
  private boolean ignoreCase;
  private boolean strict;
  private TagSet dataSections = new TagSet();
  private ScriptNode root;
  private int dataDepth;
  private final StringBuilder source = new StringBuilder();
  private int pos;
  private final Stack<Hashtable<String, String>> namespaces = new Stack<Hashtable<String, String>>();

  public ScriptScanner(ScriptFrame frame, ScannerListener listener) {
    this.frame = frame;
    this.listener = listener;
    namespaces.push(new Hashtable<String, String>());
  }

  public ScriptFrame getFrame() {
    return frame;
  }

  public void setIgnoreCase(boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }

  public boolean isIgnoreCase() {
    return ignoreCase;
  }

  /**
   * In strict mode an end tag that closes no open element is an error; otherwise it is reported
   * to the listener and skipped.
   */
  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  public void setDataSections(TagSet tags) {
    dataSections = tags;
  }

  String getSource(int start, int end) {
    return source.substring(start, end);
  }

  /**
   * Goes to the root element ("/") or to the parent of the current one ("..").
   */
  public void moveTo(String path) throws ScriptException {
    if ("/".equals(path)) {
      currentNode = root;
    } else if ("..".equals(path) && currentNode != null) {
      currentNode = currentNode.getParent();
    } else {
      throw new ScriptException("rsb:parse", "Cannot move to '" + path + "'.", (SourcePosition) null);
    }
    if (currentNode == null) {
      throw new ScriptException("rsb:parse", "The script has no root element.", (SourcePosition) null);
    }
  }

  public void scan(String text) throws ScriptException {
    if (text == null) {
      return;
    }
    if (baseDirectory == null && fileName != null && fileName.length() > 0) {
      baseDirectory = new File(fileName).getAbsoluteFile().getParent();
    }
    source.append(text);
    while (pos < source.length()) {
      int lt = source.indexOf("<", pos);
      if (lt != pos) {
        int stop = lt < 0 ? source.length() : lt;
        text(source.substring(pos, stop));
        advance(stop);
        continue;
      }
      int end = constructEnd(pos);
      if (end < 0) {
        // cut at the end of this call; the next call finishes it
        return;
      }
      String markup = source.substring(pos, end);
      int startLine = line;
      int start = pos;
      advance(end);
      if (markup.startsWith("<!--")) {
        if (dataDepth == 0) {
          listener.onComment(markup.substring(2, markup.length() - 1));
        }
      } else if (markup.startsWith("<![CDATA[")) {
        text(markup.substring(9, markup.length() - 3));
      } else if (markup.startsWith("<?")) {
        if (dataDepth == 0) {
          listener.onProcessingInstruction(markup.substring(2, markup.length() - 2));
        }
      } else if (markup.startsWith("<!")) {
        text(markup);
      } else if (markup.startsWith("</")) {
        endTag(markup, markup.substring(2, markup.length() - 1).trim());
      } else {
        startTag(markup, start, end, startLine);
      }
    }
  }

  private void text(String text) {
    if (text.length() == 0) {
      return;
    }
    if (dataDepth > 0) {
      currentNode.text.append(text);
      listener.onIgnored(text);
    } else if (currentNode != null && text.trim().length() == 0) {
      listener.onCode(text);
    } else {
      listener.onText(text);
    }
  }

  /**
   * The end (exclusive) of the markup starting at i, or -1 when the text does not hold it yet.
   */
  private int constructEnd(int i) {
    if (source.indexOf("<!--", i) == i) {
      int e = source.indexOf("-->", i + 4);
      return e < 0 ? -1 : e + 3;
    }
    if (source.indexOf("<![CDATA[", i) == i) {
      int e = source.indexOf("]]>", i + 9);
      return e < 0 ? -1 : e + 3;
    }
    if (source.indexOf("<?", i) == i) {
      int e = source.indexOf("?>", i + 2);
      return e < 0 ? -1 : e + 2;
    }
    char quote = 0;
    for (int j = i + 1; j < source.length(); j++) {
      char c = source.charAt(j);
      if (quote != 0) {
        if (c == quote) {
          quote = 0;
        }
      } else if (c == '"' || c == '\'') {
        quote = c;
      } else if (c == '>') {
        return j + 1;
      }
    }
    return -1;
  }

  private void advance(int to) {
    for (; pos < to; pos++) {
      if (source.charAt(pos) == '\n') {
        line++;
        column = 1;
      } else {
        column++;
      }
    }
  }

  private void startTag(String markup, int start, int end, int tagLine) throws ScriptException {
    boolean selfClosing = markup.endsWith("/>");
    String body = markup.substring(1, markup.length() - (selfClosing ? 2 : 1));
    int i = 0;
    while (i < body.length() && !Character.isWhitespace(body.charAt(i))) {
      i++;
    }
    String name = body.substring(0, i);
    String attrText = body.substring(i).trim();
    Hashtable<String, String> scope = new Hashtable<String, String>(namespaces.peek());
    Vector attributes = parseAttributes(attrText, scope, tagLine);

    int colon = name.indexOf(':');
    String prefix = colon < 0 ? "" : name.substring(0, colon);
    String localName = name.substring(colon + 1);
    String ns = scope.get(prefix);
    boolean script = colon < 0 ? KeywordNames.isScriptNamespace(ns) : KeywordNames.isScriptPrefix(prefix);

    if (dataDepth == 0 && !script) {
      listener.onText(markup);
      return;
    }
    ScriptNode node = new ScriptNode(currentNode, ns, name, prefix, localName, attributes, new Vector(), start, end,
        this, tagLine);
    if (currentNode != null) {
      currentNode.addChild(node);
    } else if (root == null) {
      root = node;
    } else {
      throw new ScriptException("rsb:parse", "The script has more than one root element: " + name + ".", node);
    }
    currentNode = node;
    namespaces.push(scope);
    boolean report = dataDepth == 0;
    if (dataDepth > 0 || dataSections.matches(node.getKeyword())) {
      dataDepth++;
    }
    if (report) {
      listener.onKnownTag(fileName, name);
      listener.onTagStart(fileName, name, attrText, selfClosing);
      listener.onTagSectionEnd(fileName, name);
    }
    if (selfClosing) {
      close(node, attrText, true);
    }
  }

  private void endTag(String markup, String name) throws ScriptException {
    ScriptNode open = currentNode;
    while (open != null && !open.getName().equals(name)) {
      open = open.getParent();
    }
    if (open == null) {
      int colon = name.indexOf(':');
      if (dataDepth == 0 && (colon < 0 || !KeywordNames.isScriptPrefix(name.substring(0, colon)))) {
        // the end of template markup
        listener.onText(markup);
      } else if (strict) {
        throw new ScriptException("rsb:parse", "The end tag </" + name + "> closes no open element.",
            new SourcePosition(fileName, line));
      } else {
        listener.onError("The end tag </{0}> closes no open element.", new String[] { name });
      }
      return;
    }
    if (open != currentNode && strict) {
      throw new ScriptException("rsb:parse", "The element <" + currentNode.getName() + "> is not closed before </" + name
          + ">.", currentNode);
    }
    while (currentNode != open) {
      close(currentNode, "", false);
    }
    close(open, "", false);
  }

  private void close(ScriptNode node, String attrText, boolean selfClosing) {
    boolean report = dataDepth == 0 || (dataDepth == 1 && dataSections.matches(node.getKeyword()));
    if (dataDepth > 0) {
      dataDepth--;
    }
    currentNode = node.getParent();
    namespaces.pop();
    if (report) {
      listener.onTagEnd(fileName, node.getName(), attrText, selfClosing);
    }
  }

  private Vector parseAttributes(String text, Hashtable<String, String> scope, int tagLine) throws ScriptException {
    Vector attributes = new Vector();
    int i = 0;
    int n = text.length();
    while (i < n) {
      while (i < n && Character.isWhitespace(text.charAt(i))) {
        i++;
      }
      int s = i;
      while (i < n && text.charAt(i) != '=' && !Character.isWhitespace(text.charAt(i))) {
        i++;
      }
      if (s == i) {
        break;
      }
      String name = text.substring(s, i);
      while (i < n && Character.isWhitespace(text.charAt(i))) {
        i++;
      }
      String value = "";
      if (i < n && text.charAt(i) == '=') {
        i++;
        while (i < n && Character.isWhitespace(text.charAt(i))) {
          i++;
        }
        if (i < n && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
          char q = text.charAt(i);
          int e = text.indexOf(q, i + 1);
          if (e < 0) {
            throw new ScriptException("rsb:parse", "The value of the attribute " + name + " is not closed.",
                new SourcePosition(fileName, tagLine));
          }
          value = text.substring(i + 1, e);
          i = e + 1;
        } else {
          int vs = i;
          while (i < n && !Character.isWhitespace(text.charAt(i))) {
            i++;
          }
          value = text.substring(vs, i);
        }
      }
      value = decode(value);
      if (name.equals("xmlns")) {
        scope.put("", value);
      } else if (name.startsWith("xmlns:")) {
        scope.put(name.substring(6), value);
      } else {
        attributes.addElement(new ScriptAttribute(name, value));
      }
    }
    return attributes;
  }

  /**
   * Decodes the XML entities of an attribute value.
   */
  static String decode(String value) {
    if (value.indexOf('&') < 0) {
      return value;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      int semi = c == '&' ? value.indexOf(';', i) : -1;
      if (semi < 0) {
        sb.append(c);
        continue;
      }
      String entity = value.substring(i + 1, semi);
      String decoded = entity.equals("lt") ? "<" : entity.equals("gt") ? ">" : entity.equals("amp") ? "&"
          : entity.equals("quot") ? "\"" : entity.equals("apos") ? "'" : null;
      if (decoded == null && entity.startsWith("#x")) {
        decoded = String.valueOf((char) Integer.parseInt(entity.substring(2), 16));
      } else if (decoded == null && entity.startsWith("#")) {
        decoded = String.valueOf((char) Integer.parseInt(entity.substring(1)));
      }
      if (decoded == null) {
        sb.append(c);
      } else {
        sb.append(decoded);
        i = semi;
      }
    }
    return sb.toString();
  }
}
