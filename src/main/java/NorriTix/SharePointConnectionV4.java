package NorriTix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The client of a site's lists themselves (the Lists web service's AddList and UpdateList): the
 * columns of a list to create, each a Field definition (name, display name, type, default,
 * maximum length, key, read-only, required), sent with createTable; and one list property at a
 * time with setListProperty; execute reports the site's lists.
 */
public class SharePointConnectionV4 extends SharePointClient {
  private static final String LISTS_NS = "http://schemas.microsoft.com/sharepoint/soap/";
  private final ArrayList<LinkedHashMap<String, String>> columns = new ArrayList<LinkedHashMap<String, String>>();
  private final ArrayList<Integer> flags = new ArrayList<Integer>();
  private final OperationHandler handler;

  public SharePointConnectionV4(OperationHandler handler) {
    this.handler = handler;
  }

  public void addColumn() {
    LinkedHashMap<String, String> column = new LinkedHashMap<String, String>();
    column.put("Type", "Text");
    columns.add(column);
    flags.add(0);
  }

  public int getColumnCount() {
    return columns.size();
  }

  public void setColumnName(int i, String name) {
    columns.get(i).put("Name", name);
  }

  public void setColumnDisplayName(int i, String name) {
    columns.get(i).put("DisplayName", name);
  }

  public void setColumnDefaultValue(int i, String value) {
    columns.get(i).put("Default", value);
  }

  /**
   * A SharePoint field type: Text, Number, DateTime, URL, Boolean, Note, ...
   */
  public void setColumnType(int i, String type) {
    columns.get(i).put("Type", type);
  }

  public void setColumnMaxLength(int i, int length) {
    columns.get(i).put("MaxLength", String.valueOf(length));
  }

  public void setColumnPrimaryKey(int i, boolean key) {
    columns.get(i).put("PrimaryKey", key ? "TRUE" : "FALSE");
  }

  public void setColumnReadOnly(int i, boolean readOnly) {
    columns.get(i).put("ReadOnly", readOnly ? "TRUE" : "FALSE");
  }

  public void setColumnRequired(int i, boolean required) {
    columns.get(i).put("Required", required ? "TRUE" : "FALSE");
  }

  /**
   * The client's own bits of the column; they are not part of the Field definition sent.
   */
  public void setColumnFlags(int i, int value) {
    flags.set(i, value);
  }

  /**
   * Creates the list (a custom list, template 100), then adds the columns to it in one UpdateList.
   * With columns, a list that AddList refuses (as one ListCreator made before with its own
   * template) gets them all the same; UpdateList then reports a list that does not exist.
   */
  public void createTable(String listName) throws TableException {
    try {
      addList(listName, "", 100);
    } catch (TableException ex) {
      if (columns.isEmpty()) {
        throw ex;
      }
    }
    if (columns.isEmpty()) {
      return;
    }
    StringBuilder fields = new StringBuilder("<Fields>");
    for (int i = 0; i < columns.size(); i++) {
      fields.append("<Method ID=\"").append(i + 1).append("\"><Field");
      for (Map.Entry<String, String> e : columns.get(i).entrySet()) {
        if (!e.getKey().equals("Default")) {
          fields.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
        }
      }
      String value = columns.get(i).get("Default");
      fields.append(value == null ? "/>" : "><Default>" + escape(value) + "</Default></Field>").append("</Method>");
    }
    fields.append("</Fields>");
    updateList(listName, "", fields.toString());
  }

  /**
   * Creates the list from the template of the ID (100 a custom list, 101 a document library, ...).
   */
  public void addList(String listName, String description, int templateId) throws TableException {
    call("AddList", "<listName>" + escape(listName) + "</listName><description>" + escape(description) + "</description><templateID>" + templateId
        + "</templateID>");
  }

  /**
   * Deletes the list and its items.
   */
  public void deleteList(String listName) throws TableException {
    call("DeleteList", "<listName>" + escape(listName) + "</listName>");
  }

  /**
   * Sets one property of the list (Description, Title, EnableAttachments, ...).
   */
  public void setListProperty(String listName, String name, String value) throws TableException {
    updateList(listName, "<List " + escape(name) + "=\"" + escape(value) + "\"/>", "");
  }

  private void updateList(String listName, String properties, String newFields) throws TableException {
    org.w3c.dom.NodeList codes = call("UpdateList", "<listName>" + escape(listName) + "</listName><listProperties>" + properties
        + "</listProperties><newFields>" + newFields + "</newFields><updateFields></updateFields><deleteFields></deleteFields><listVersion></listVersion>")
        .getElementsByTagName("ErrorCode");
    for (int i = 0; i < codes.getLength(); i++) {
      if (!codes.item(i).getTextContent().matches("0x0+")) {
        org.w3c.dom.NodeList text = ((org.w3c.dom.Element) codes.item(i).getParentNode()).getElementsByTagName("ErrorText");
        throw new TableException(909, text.getLength() > 0 ? text.item(0).getTextContent() : codes.item(i).getTextContent());
      }
    }
  }

  /**
   * Runs the Lists service's Execute, which answers with the site's lists: each one's title and
   * URL goes to the handler's writePair.
   */
  public void execute() throws TableException {
    org.w3c.dom.NodeList lists = call("Execute", "").getElementsByTagName("List");
    for (int i = 0; i < lists.getLength() && handler != null; i++) {
      org.w3c.dom.Element list = (org.w3c.dom.Element) lists.item(i);
      handler.writePair(list.getAttribute("Title"), list.getAttribute("Url"));
    }
  }

  /**
   * The answer of a Lists call; a failure goes to the handler's writeCode as well.
   */
  private org.w3c.dom.Document call(String action, String body) throws TableException {
    try {
      return parse(callService("Lists", action, "<" + action + " xmlns=\"" + LISTS_NS + "\">" + body + "</" + action + ">"));
    } catch (TableException ex) {
      if (handler != null) {
        handler.writeCode(ex.getErrorCode(), ex.getMessage());
      }
      throw ex;
    }
  }
}
