package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Reads a page of a JSON answer: each entry at the entry path (each element when it is an array,
 * the object itself when it is one) becomes the context's output item, its values named by their
 * paths under the entry ("name", "folder.childCount"; an array of objects also gives each one's
 * values under its name, "emails.value" once an element), and is handed to the handler; with
 * recursive, entries nested in an entry under the same name are handed on too. The value at the
 * next-link path ("/json/[@odata.nextLink]") is the address of the next page.
 */
public class JsonPager {
  private final RSBContext context;
  private String nextLinkPath = "";
  private String entryPath = "/json";
  private boolean recursive;
  private ContextHandler handler;
  private String nextLink = "";

  public JsonPager(RSBContext context) {
    this.context = context;
  }

  public void setNextLinkPath(String path) {
    nextLinkPath = path;
  }

  public void setEntryPath(String path) {
    entryPath = path;
  }

  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  public void setHandler(ContextHandler handler) {
    this.handler = handler;
  }

  public String getNextLink() {
    return nextLink;
  }

  public void parse(String json) throws RSBException {
    JsonReader reader = new JsonReader();
    reader.setInput(StringUtils.isNullOrEmpty(json) || json.trim().isEmpty() ? "{}" : json);
    DocumentNode root = reader.parse();
    DocumentNode next = find(root, nextLinkPath);
    nextLink = next == null || !next.isLeaf() ? "" : StringUtils.defaultIfEmpty(next.getText(), "");
    DocumentNode entries = find(root, entryPath);
    if (entries != null) {
      handle(entries);
    }
  }

  private void handle(DocumentNode entries) throws RSBException {
    for (DocumentNode entry : entries.getType() == DocumentNode.ARRAY ? entries.getChildren() : java.util.List.of(entries)) {
      RSBItem out = context.getOutputItem();
      out.clearAttrs("*");
      flatten(entry, "", out);
      if (handler != null) {
        handler.handle(context);
      }
      out.clearAttrs("*");
      DocumentNode nested = recursive ? DriveRequest.child(entry, entries.getName()) : null;
      if (nested != null) {
        handle(nested);
      }
    }
  }

  private static void flatten(DocumentNode node, String prefix, RSBItem out) throws RSBException {
    for (DocumentNode child : node.getChildren()) {
      if (child.isLeaf()) {
        out.setAttr(prefix + child.getName(), StringUtils.defaultIfEmpty(child.getText(), ""));
      } else if (child.getType() == DocumentNode.OBJECT) {
        flatten(child, prefix + child.getName() + ".", out);
      } else {
        out.setAttr(prefix + child.getName(), child.getText());
        for (DocumentNode element : child.getChildren()) {
          for (DocumentNode member : element.getType() == DocumentNode.OBJECT ? element.getChildren() : new java.util.ArrayList<DocumentNode>()) {
            if (member.isLeaf()) {
              out.appendAttr(prefix + child.getName() + "." + member.getName(), StringUtils.defaultIfEmpty(member.getText(), ""));
            }
          }
        }
      }
    }
  }

  /**
   * The node at a path of steps from the root ("json"); a step "[@name]" or "name" is the member
   * of that name.
   */
  private static DocumentNode find(DocumentNode root, String path) {
    DocumentNode node = root;
    String[] steps = StringUtils.split(StringUtils.defaultIfEmpty(path, ""), true, "/");
    for (int i = 1; i < steps.length && node != null; i++) {
      String step = steps[i].startsWith("[@") && steps[i].endsWith("]") ? steps[i].substring(2, steps[i].length() - 1) : steps[i];
      node = DriveRequest.child(node, step);
    }
    return steps.length == 0 ? null : node;
  }
}
