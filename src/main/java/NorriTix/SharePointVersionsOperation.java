/*
 * Lists the versions of one SharePoint list item and outputs each version as a row. exec checks
 * the list name and item id, maps each requested internal column name to an output position, and
 * sends a GET to the item's Versions endpoint. The callback passes each returned entry to
 * writeResult, which fills values in that column order and pushes them. Lookup, user, taxonomy and
 * content type values are flattened to text, multiple values are joined with ';', and ids go to a
 * matching _id column.
 */
package NorriTix;

import java.util.HashMap;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class SharePointVersionsOperation
  implements FeedEntryHandler, RSBOperation
{
  private static final String ODATA_PREFIX = "OData_";
  /**
   * Set by exec so that writeResult, which runs during session.request, can write output.
   */
  private RSBContext context;
  /**
   * Maps a normalized column name to its output position.
   */
  private HashMap keyIndexMap;

  @Override
  public void exec(RSBContext context)
    throws RSBException
  {
    this.context = context;

    SharePointCallback listener = new SharePointCallback(this, false);
    SharePointSession session = new SharePointSession(context, listener);

    session.loadInputs();

    String listName = context.getInput("originaltablename");
    if (StringUtils.isNullOrEmpty(listName)) {
      throw LocalizedMessages.newException("SharePointException", "A list name must be specified.", new Object[0]);
    }
    String itemId = context.getInput("itemid");
    if (StringUtils.isNullOrEmpty(itemId)) {
      throw LocalizedMessages.newException("SharePointException", "A item id must be specified.", new Object[0]);
    }

    this.keyIndexMap = new HashMap();
    int count = this.context.getInputCount("internalname");
    for (int i = 0; i < count; i++) {
      String colName = this.context.getInput("internalname", i);
      colName = StringUtils.normalizeKey(colName);

      // A repeated name maps its next occurrence to name_id. For example, Author listed twice
      // gives Author at 0 and Author_id at 1; a third occurrence overwrites Author_id.
      if (this.keyIndexMap.containsKey(colName))
        this.keyIndexMap.put(colName + "_id", new Integer(i));
      else {
        this.keyIndexMap.put(colName, new Integer(i));
      }
    }

    session.request(context, StringUtils.formatPattern(session.getApiBase() + "/lists/getbytitle('{0}')/Items({1})/Versions", session.encodeParams(new String[] { listName, itemId })), "GET", null);

    // Errors raised inside the callback are stored on the listener and rethrown after the request
    // returns.
    if (listener.getError() != null)
      throw listener.getError();
  }

  @Override
  public String info()
  {
    return null;
  }

  @Override
  public void writeResult(FeedEntry entry) throws RSBException
  {
    // Vector mode with the key index lets values be placed by position rather than by attribute
    // name.
    this.context.getOutputItem().useVectorItem(true);
    this.context.getOutputItem().setKeyIndex(this.keyIndexMap);

    Vector val = new Vector();
    // Sized to the number of columns, so unfilled positions stay null.
    val.setSize(this.keyIndexMap.size());

    for (int i = 0; i < entry.names.size(); i++)
      setColumnValue(val, NameDecoder.decode(entry.names.get(i)), entry.values.get(i));
    this.context.getOutputItem().setValues(val);
    this.context.pushItem();
  }

  private void setColumnValue(Vector val, String name, Object value) throws RSBException
  {
    int index = indexOfColumn(name);
    // Fields that were not requested are dropped.
    if (index == -1)
      return;

    if ((value instanceof String)) {
      val.set(index, (String)value);
    } else if ((value instanceof FeedEntry)) {
      FeedEntry fv = (FeedEntry)value;

      // A collection's element type is read from between parentheses, for example
      // Collection(SP.FieldUserValue) gives SP.FieldUserValue, and each element's value is
      // appended.
      if (fv.isCollection) {
        String fcv = stripLookupPrefix(fv.typeName);

        for (int i = 0; i < fv.values.size(); i++) {
          if ((fv.values.get(i) instanceof FeedEntry)) {
            FeedEntry fil = (FeedEntry)fv.values.get(i);
            setFieldValue(val, index, name, fcv, fil);
          }
        }
      } else {
        setFieldValue(val, index, name, fv.typeName, fv);
      }
    }
  }

  private String findValueByLabel(String label, Vector names, Vector values)
  {
    // Returns null when either list is missing, the lists differ in length, or the matched value
    // is not a string.
    if ((names != null) && (values != null) && (names.size() == values.size())) {
      for (int i = 0; i < names.size(); i++) {
        String name = (String)names.get(i);
        if (StringUtils.equalsIgnoreCase(label, name)) {
          Object value = values.get(i);
          if ((value instanceof String)) {
            return (String)value;
          }
        }
      }
    }

    return null;
  }

  // Returns the text between the first "(" and ")", or the value itself when there is none.
  private String stripLookupPrefix(String value) {
    String result = value;
    int bs = value.indexOf("(");
    int bf = value.indexOf(")");

    if ((bs >= 0) && (bf >= 0) && (bs < bf)) {
      result = value.substring(bs + 1, bf);
    }

    return result;
  }

  private int indexOfColumn(String name) {
    int index = -1;
    String colName = name;

    // The OData_ prefix is removed before lookup; OData_Title is looked up as Title.
    if (colName.startsWith("OData_")) {
      colName = colName.substring("OData_".length(), colName.length());
    }
    colName = StringUtils.normalizeKey(colName);

    if (this.keyIndexMap.containsKey(colName)) {
      index = ((Integer)this.keyIndexMap.get(colName)).intValue();
    }
    return index;
  }

  private void appendValue(Vector val, int index, String newValue) {
    String curValue = (String)val.get(index);
    // The first value is stored as is and later ones are joined with ';', so A then B gives A;B.
    if (curValue == null)
      val.set(index, newValue);
    else
      val.set(index, curValue + ";" + newValue);
  }

  private void setFieldValue(Vector val, int index, String name, String fcv, FeedEntry fil) {
    // Content type ids use StringValue, taxonomy values use Label with WssId in the _id column,
    // and user and lookup values use LookupValue with LookupId in the _id column. Any other type
    // adds nothing.
    if (StringUtils.equalsIgnoreCase("SP.ContentTypeId", fcv)) {
      String value = findValueByLabel("StringValue", fil.names, fil.values);
      appendValue(val, index, value);
    }else if (StringUtils.equalsIgnoreCase("SP.Taxonomy.TaxonomyFieldValue", fcv)) {
      String value = findValueByLabel("Label", fil.names, fil.values);
      appendValue(val, index, value);
      int idIndex = indexOfColumn(name + "_id");
      if (idIndex != -1) {
        value = findValueByLabel("WssId", fil.names, fil.values);
        appendValue(val, idIndex, value);
      }
    } else if ((StringUtils.equalsIgnoreCase("SP.FieldUserValue", fcv)) || (StringUtils.equalsIgnoreCase("SP.FieldLookupValue", fcv))) {
      String value = findValueByLabel("LookupValue", fil.names, fil.values);
      appendValue(val, index, value);
      int idIndex = indexOfColumn(name + "_id");
      if (idIndex != -1) {
        value = findValueByLabel("LookupId", fil.names, fil.values);
        appendValue(val, idIndex, value);
      }
    }
  }
}
