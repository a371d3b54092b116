package NorriTix;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Reads attribute strings such as connection strings.
 */
public class AppAttributeUtil {
  /**
   * Parses "name=value;name2=value2". In a name "==" stands for '='. A value may be quoted with '
   * or ", a doubled quote standing for one; a value in braces keeps its braces and may hold ';'.
   * Empty parts are skipped, and a part without '=' has the empty value. This is the inverse of
   * CookieBuilder.
   */
  public static Hashtable parseAttributes(String text) {
    Hashtable<String, String> attrs = new Hashtable<String, String>();
    int i = 0;
    int n = text.length();
    while (i < n) {
      StringBuilder name = new StringBuilder();
      while (i < n && text.charAt(i) != ';') {
        char c = text.charAt(i);
        if (c == '=') {
          if (i + 1 < n && text.charAt(i + 1) == '=') {
            name.append('=');
            i += 2;
            continue;
          }
          break;
        }
        name.append(c);
        i++;
      }
      StringBuilder value = new StringBuilder();
      if (i < n && text.charAt(i) == '=') {
        i++;
        while (i < n && Character.isWhitespace(text.charAt(i))) {
          i++;
        }
        char open = i < n ? text.charAt(i) : 0;
        if (open == '\'' || open == '"') {
          i++;
          while (i < n) {
            char c = text.charAt(i++);
            if (c == open) {
              if (i < n && text.charAt(i) == open) {
                value.append(open);
                i++;
                continue;
              }
              break;
            }
            value.append(c);
          }
          while (i < n && text.charAt(i) != ';') {
            i++;
          }
        } else {
          int depth = 0;
          while (i < n && (depth > 0 || text.charAt(i) != ';')) {
            char c = text.charAt(i++);
            if (c == '{') {
              depth++;
            } else if (c == '}' && depth > 0) {
              depth--;
            }
            value.append(c);
          }
        }
      }
      i++;
      if (name.toString().trim().length() > 0) {
        attrs.put(name.toString(), value.toString());
      }
    }
    return attrs;
  }

  /**
   * Sets on the item each connection property it does not have, under the property's name.
   */
  public static void applyAttributes(RSBItem item, ConnectionProperties connection) throws RSBException {
    for (String name : connection.getPropertyNames()) {
      String value = connection.get(name);
      if (value != null && item.getAttrCount(name) == 0) {
        item.setAttr(name, value);
      }
    }
  }

  /**
   * The attributes a table's schema file sets at its top (JSONPath, XPath, URI and the like),
   * lowercased, and those of its info element; the file is TableName.rsd in Location. Without
   * the file, null, or with required an error.
   */
  public static ItemKey getTableAttributes(RSBContext context, String tableName, boolean required) throws RSBException {
    ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
    String location = connection == null ? null : connection.getLocation();
    File file = StringUtils.isNullOrEmpty(location) || StringUtils.isNullOrEmpty(tableName) ? null : new File(location, tableName + ".rsd");
    if (file == null || !file.isFile()) {
      if (required) {
        throw new RSBException("TableNotFound", "The table '" + tableName + "' has no schema file in the Location.");
      }
      return null;
    }
    RsbScriptBuilder script = new RsbScriptBuilder(file.getPath());
    script.parseScript();
    ArrayList<String> values = new ArrayList<String>();
    collectSets(script.scriptNode, values);
    OperationDescriptor info = script.getInfo();
    if (info != null && info.getInfoAttr("other:uri") != null) {
      values.add("other:uri=" + info.getInfoAttr("other:uri"));
    }
    return new ItemKey(null, null, null, tableName, null, null, false, values);
  }

  private static void collectSets(ScriptNode node, ArrayList<String> values) {
    for (Enumeration e = node.getChildren().elements(); e.hasMoreElements();) {
      ScriptNode child = (ScriptNode) e.nextElement();
      String name = child.getLocalName() == null ? "" : child.getLocalName().toLowerCase();
      if (name.equals("set") && child.getAttribute("attr") != null && child.getAttribute("item") == null) {
        String value = StringUtils.defaultIfEmpty(child.getAttribute("value"), "").replace("\\[", "[").replace("\\]", "]");
        values.add(child.getAttribute("attr").toLowerCase() + "=" + value);
      } else if (name.equals("script") && child.getAttribute("method") == null || child.getLocalName() == null) {
        collectSets(child, values);
      }
    }
  }
}
