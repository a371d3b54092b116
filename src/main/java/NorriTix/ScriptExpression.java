package NorriTix;

import java.util.Vector;

import rssbus.RSBException;

/**
 * A value written in a script: literal text with [reference] parts. A reference is an attribute
 * ("name", "item.name", "prefix:name#2") or a quoted literal, followed by formatters:
 * [name | formatter(param, "param") | formatter2]. A backslash takes the next character as it
 * is, so "\[" is a bracket.
 */
public class ScriptExpression {
  private final String text;
  private final ScriptNode node;
  /**
   * The parts in order: String literals and Reference parts.
   */
  private final Vector parts = new Vector();

  public ScriptExpression(String text, ScriptNode node) throws ScriptException {
    this.text = text == null ? "" : text;
    this.node = node;
    parse();
  }

  public boolean isDynamic() {
    for (Object p : parts) {
      if (p instanceof Reference) {
        return true;
      }
    }
    return false;
  }

  public String evaluate(ConnectionContext ctx) throws RSBException {
    StringBuilder sb = new StringBuilder();
    for (Object p : parts) {
      if (p instanceof Reference) {
        String v = ((Reference) p).evaluate(ctx);
        sb.append(v == null ? "" : v);
      } else {
        sb.append((String) p);
      }
    }
    return sb.toString();
  }

  /**
   * Checks that the formatters named can be found, without evaluating anything.
   */
  public void validate(ConnectionContext ctx) throws RSBException {
    for (Object p : parts) {
      if (p instanceof Reference) {
        for (Object fs : ((Reference) p).formatters) {
          ((FormatterSpec) fs).checkFormatter(ctx, text);
        }
      }
    }
  }

  @Override
  public String toString() {
    return text;
  }

  private void parse() throws ScriptException {
    StringBuilder literal = new StringBuilder();
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '\\' && i + 1 < text.length()) {
        literal.append(text.charAt(i + 1));
        i += 2;
      } else if (c == '[') {
        int end = closing(text, i);
        if (end < 0) {
          throw new ScriptException("rsb:parse", "The reference in '" + text + "' is not closed with ].", node);
        }
        if (literal.length() > 0) {
          parts.addElement(literal.toString());
          literal.setLength(0);
        }
        parts.addElement(new Reference(text.substring(i + 1, end).trim()));
        i = end + 1;
      } else {
        literal.append(c);
        i++;
      }
    }
    if (literal.length() > 0) {
      parts.addElement(literal.toString());
    }
  }

  /**
   * The index of the ] that closes the [ at start, skipping quoted text and inner brackets.
   */
  private static int closing(String s, int start) {
    int depth = 0;
    char quote = 0;
    for (int i = start; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\') {
        i++;
      } else if (quote != 0) {
        if (c == quote) {
          quote = 0;
        }
      } else if ((c == '"' || c == '\'') && depth > 0) {
        quote = c;
      } else if (c == '[') {
        depth++;
      } else if (c == ']' && --depth == 0) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Splits at the separator where it stands outside quotes, brackets and parentheses.
   */
  private static Vector split(String s, char sep) {
    Vector result = new Vector();
    int depth = 0;
    char quote = 0;
    int from = 0;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\') {
        i++;
      } else if (quote != 0) {
        if (c == quote) {
          quote = 0;
        }
      } else if (c == '"' || c == '\'') {
        quote = c;
      } else if (c == '[' || c == '(') {
        depth++;
      } else if (c == ']' || c == ')') {
        depth--;
      } else if (c == sep && depth == 0) {
        result.addElement(s.substring(from, i).trim());
        from = i + 1;
      }
    }
    result.addElement(s.substring(from).trim());
    return result;
  }

  private static boolean isQuoted(String s) {
    return s.length() >= 2 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0);
  }

  /**
   * One [...] part: the attribute or literal, and the formatters applied in turn.
   */
  private class Reference {
    private String name;
    private ScriptExpression literal;
    private final Vector formatters = new Vector();
    private final String source;

    Reference(String source) throws ScriptException {
      this.source = source;
      Vector segments = split(source, '|');
      String head = (String) segments.elementAt(0);
      if (isQuoted(head)) {
        literal = new ScriptExpression(head.substring(1, head.length() - 1), node);
      } else if (head.length() == 0) {
        throw new ScriptException("rsb:parse", "The reference [" + source + "] names no attribute.", node);
      } else {
        name = head;
      }
      for (int i = 1; i < segments.size(); i++) {
        String f = (String) segments.elementAt(i);
        int paren = f.indexOf('(');
        Vector params = null;
        String fname = f;
        if (paren >= 0) {
          if (!f.endsWith(")")) {
            throw new ScriptException("rsb:parse", "The formatter " + f + " in [" + source + "] is not closed with ).", node);
          }
          fname = f.substring(0, paren).trim();
          params = new Vector();
          String args = f.substring(paren + 1, f.length() - 1).trim();
          if (args.length() > 0) {
            for (Object a : split(args, ',')) {
              String arg = (String) a;
              params.addElement(new FormatterParam(new ScriptExpression(isQuoted(arg) ? arg.substring(1, arg.length() - 1) : arg, node)));
            }
          }
        }
        formatters.addElement(new FormatterSpec(fname, params, "[" + source + "]", node));
      }
    }

    String evaluate(ConnectionContext ctx) throws RSBException {
      int next = 0;
      String value;
      if (literal != null) {
        value = literal.evaluate(ctx);
      } else {
        AttributeSet item = ctx.currentItem();
        String key = name;
        if (ctx.referencedItem(name) != null) {
          item = ctx.referencedItem(name);
          key = name.substring(name.indexOf('.') + 1);
        }
        FormatterSpec first = formatters.isEmpty() ? new FormatterSpec(node, "[" + source + "]") : (FormatterSpec) formatters.elementAt(next++);
        value = first.evaluate(ctx, item, true, key, 2);
      }
      for (; next < formatters.size(); next++) {
        value = ((FormatterSpec) formatters.elementAt(next)).format(ctx, value);
      }
      return value;
    }
  }
}
