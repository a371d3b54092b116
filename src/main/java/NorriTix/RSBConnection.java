package NorriTix;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The client of a SharePoint list (the Lists web service): the items to add, each a row of
 * field names and values (setFieldIndex picks the slot the next setFieldName/setFieldValue
 * fill), sent with addItems (UpdateListItems); and the read of the list's items (GetListItems)
 * with execute, shaped by the settings ViewId, QueryOptions, Subfolder, Scope, ExpandRecurrence,
 * RowLimit, IncludedFields and DateInUtc, the filter (CAML) and the paging marker, whose rows
 * then are the items; the URLs of an item's attachments; and a field's values by version.
 */
public class RSBConnection extends SharePointClient {
  private static final String LISTS_NS = "http://schemas.microsoft.com/sharepoint/soap/";
  private final ArrayList<String[][]> items = new ArrayList<String[][]>();
  private final ArrayList<Integer> fieldIndexes = new ArrayList<Integer>();
  private final ArrayList<LinkedHashMap<String, String>> returned = new ArrayList<LinkedHashMap<String, String>>();
  private String listName = "";
  private String itemMarker = "";
  private String filter = "";
  private Element current;

  public RSBConnection(StatusListener listener) {
    super(listener);
  }

  /**
   * Reads the file, given by its URL or its path from the site, through the Copy web service's
   * GetItem and hands its bytes to the listener's onData (name, URL, length, started flag).
   */
  public void downloadDocument(String file) throws TableException {
    String url = fileUrl(file);
    byte[] data = getItem(url);
    if (listener != null) {
      listener.onData(data, url.substring(url.lastIndexOf('/') + 1), url, String.valueOf(data.length), new boolean[] {false});
    }
  }

  public void setListName(String name) {
    listName = name == null ? "" : name;
  }

  public void setItemMarker(String marker) {
    itemMarker = marker == null ? "" : marker;
  }

  public void setFilter(String caml) {
    filter = caml == null ? "" : caml;
  }

  public void addItem() {
    items.add(new String[0][]);
    fieldIndexes.add(0);
  }

  public int getItemCount() {
    return items.size();
  }

  public void setFieldCount(int item, int count) {
    String[][] fields = new String[count][];
    for (int i = 0; i < count; i++) {
      fields[i] = new String[] {"", ""};
    }
    items.set(item, fields);
  }

  public int getFieldCount(int item) {
    return items.get(item).length;
  }

  public void setFieldIndex(int item, int index) {
    fieldIndexes.set(item, index);
  }

  public void setFieldName(int item, String name) {
    items.get(item)[fieldIndexes.get(item)][0] = name;
  }

  public void setFieldValue(int item, String value) {
    items.get(item)[fieldIndexes.get(item)][1] = value == null ? "" : value;
  }

  /**
   * A field of the items the last addItems had back (ReturnItems=True), by its row attribute name
   * (ows_ID, ows_Title, ...); "" when there is none.
   */
  public String getItemField(int item, String name) {
    if (item >= returned.size()) {
      return "";
    }
    String value = returned.get(item).get(name);
    return value == null ? "" : value;
  }

  /**
   * Sends the items as one batch of New commands. An item the server refuses is a TableException
   * with code 909 and the server's text (after the others ran when ContinueOnError is set).
   */
  public void addItems() throws TableException {
    sendItems("New");
  }

  /**
   * Sends the items as one batch of the command (New, Update or Delete; the items of Update and
   * Delete name the item by their ID field), as addItems does.
   */
  public void sendItems(String command) throws TableException {
    StringBuilder batch = new StringBuilder("<Batch OnError=\"" + (isSet("ContinueOnError", false) ? "Continue" : "Return") + "\"");
    if (!StringUtils.isNullOrEmpty(config("Subfolder"))) {
      batch.append(" RootFolder=\"").append(escape(config("Subfolder"))).append('"');
    }
    batch.append('>');
    for (int i = 0; i < items.size(); i++) {
      batch.append("<Method ID=\"").append(i + 1).append("\" Cmd=\"").append(command).append("\">");
      for (String[] field : items.get(i)) {
        batch.append("<Field Name=\"").append(escape(field[0])).append("\">").append(escape(field[1])).append("</Field>");
      }
      batch.append("</Method>");
    }
    batch.append("</Batch>");
    String answer = callService("Lists", "UpdateListItems", "<UpdateListItems xmlns=\"" + LISTS_NS + "\"><listName>" + escape(listName)
        + "</listName><updates>" + batch + "</updates></UpdateListItems>");
    returned.clear();
    String failure = null;
    NodeList results = parse(answer).getElementsByTagName("Result");
    for (int i = 0; i < results.getLength(); i++) {
      Element result = (Element) results.item(i);
      String code = text(result, "ErrorCode");
      if (!StringUtils.isNullOrEmpty(code) && !code.matches("0x0+")) {
        failure = failure == null ? text(result, "ErrorText") : failure;
        continue;
      }
      NodeList rows = result.getElementsByTagName("z:row");
      if (rows.getLength() > 0 && isSet("ReturnItems", false)) {
        LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
        NamedNodeMap attrs = rows.item(0).getAttributes();
        for (int k = 0; k < attrs.getLength(); k++) {
          row.put(attrs.item(k).getNodeName(), attrs.item(k).getNodeValue());
        }
        returned.add(row);
      }
    }
    if (failure != null) {
      throw new TableException(909, failure);
    }
  }

  public String getFieldName(int item) {
    return items.get(item)[fieldIndexes.get(item)][0];
  }

  public String getFieldValue(int item) {
    return items.get(item)[fieldIndexes.get(item)][1];
  }

  /**
   * Reads the list's items; the answer is the SOAPResponse setting, and the rows become the
   * items, each row's attributes its fields (ows_ID, ows_Title, ...). For each row in turn, the
   * current node of getAttribute, the listener's onDetails gets its index, ows_UniqueId,
   * ows_EncodedAbsUrl and ows_FileDirRef.
   */
  public void execute() throws TableException {
    StringBuilder body = new StringBuilder("<GetListItems xmlns=\"" + LISTS_NS + "\"><listName>" + escape(listName) + "</listName>");
    if (!StringUtils.isNullOrEmpty(config("ViewId"))) {
      body.append("<viewName>").append(escape(config("ViewId"))).append("</viewName>");
    }
    if (!StringUtils.isNullOrEmpty(filter)) {
      body.append("<query>").append(filter.trim().startsWith("<Query") ? filter : "<Query>" + filter + "</Query>").append("</query>");
    }
    body.append("<viewFields><ViewFields>");
    for (String field : StringUtils.split(config("IncludedFields"), true, ",")) {
      body.append("<FieldRef Name=\"").append(escape(field.trim())).append("\"/>");
    }
    body.append("</ViewFields></viewFields>");
    if (!StringUtils.isNullOrEmpty(config("RowLimit"))) {
      body.append("<rowLimit>").append(escape(config("RowLimit"))).append("</rowLimit>");
    }
    body.append("<queryOptions>");
    if (!StringUtils.isNullOrEmpty(config("QueryOptions"))) {
      body.append(config("QueryOptions"));
    } else {
      body.append("<QueryOptions>");
      if (!StringUtils.isNullOrEmpty(config("Subfolder"))) {
        body.append("<Folder>").append(escape(config("Subfolder"))).append("</Folder>");
      }
      if (!StringUtils.isNullOrEmpty(config("Scope"))) {
        body.append("<ViewAttributes Scope=\"").append(escape(config("Scope"))).append("\"/>");
      }
      if (!StringUtils.isNullOrEmpty(itemMarker)) {
        body.append("<Paging ListItemCollectionPositionNext=\"").append(escape(itemMarker)).append("\"/>");
      }
      if (!StringUtils.isNullOrEmpty(config("ExpandRecurrence"))) {
        body.append("<ExpandRecurrence>").append(isSet("ExpandRecurrence", false) ? "TRUE" : "FALSE").append("</ExpandRecurrence>");
      }
      if (isSet("DateInUtc", false)) {
        body.append("<DateInUtc>TRUE</DateInUtc>");
      }
      body.append("</QueryOptions>");
    }
    body.append("</queryOptions></GetListItems>");
    NodeList rows = parse(callService("Lists", "GetListItems", body.toString())).getElementsByTagName("z:row");
    items.clear();
    fieldIndexes.clear();
    try {
      for (int i = 0; i < rows.getLength(); i++) {
        current = (Element) rows.item(i);
        NamedNodeMap attrs = current.getAttributes();
        String[][] fields = new String[attrs.getLength()][];
        for (int k = 0; k < attrs.getLength(); k++) {
          fields[k] = new String[] {attrs.item(k).getNodeName(), attrs.item(k).getNodeValue()};
        }
        items.add(fields);
        fieldIndexes.add(0);
        if (listener != null) {
          listener.onDetails(i, current.getAttribute("ows_UniqueId"), current.getAttribute("ows_EncodedAbsUrl"), current.getAttribute("ows_FileDirRef"));
        }
      }
    } finally {
      current = null;
    }
  }

  /**
   * Reads the URLs of a list item's attachments (GetAttachmentCollection); each goes to the
   * listener's onMessage.
   */
  public void listAttachments(String itemId) throws TableException {
    String answer = callService("Lists", "GetAttachmentCollection", "<GetAttachmentCollection xmlns=\"" + LISTS_NS + "\"><listName>" + escape(listName)
        + "</listName><listItemID>" + escape(itemId) + "</listItemID></GetAttachmentCollection>");
    NodeList urls = parse(answer).getElementsByTagName("Attachment");
    for (int i = 0; i < urls.getLength(); i++) {
      if (listener != null) {
        listener.onMessage(urls.item(i).getTextContent());
      }
    }
  }

  /**
   * Reads the values a field of a list item had in each of its versions, newest first (the Lists
   * web service's GetVersionCollection): each Version element is in turn the current node, which
   * getAttribute reads, while the listener's onDetails (index, element, field, value) runs.
   */
  public void fetchFieldValues(String listId, String itemId, String fieldName) throws TableException {
    NodeList versions = parse(callService("Lists", "GetVersionCollection", "<GetVersionCollection xmlns=\"" + LISTS_NS + "\"><strlistID>" + escape(listId)
        + "</strlistID><strlistItemID>" + escape(itemId) + "</strlistItemID><strFieldName>" + escape(fieldName) + "</strFieldName></GetVersionCollection>"))
        .getElementsByTagName("Version");
    try {
      for (int i = 0; i < versions.getLength(); i++) {
        current = (Element) versions.item(i);
        if (listener != null) {
          listener.onDetails(i, current.getTagName(), fieldName, current.getAttribute(fieldName));
        }
      }
    } finally {
      current = null;
    }
  }

  /**
   * An attribute of the current node given as ./@NAME; null when there is no such attribute or
   * no current node.
   */
  public String getAttribute(String xpath) {
    String name = xpath.startsWith("./@") ? xpath.substring(3) : xpath;
    return current != null && current.hasAttribute(name) ? current.getAttribute(name) : null;
  }

  private static String text(Element parent, String name) {
    NodeList found = parent.getElementsByTagName(name);
    return found.getLength() == 0 ? "" : found.item(0).getTextContent();
  }
}
