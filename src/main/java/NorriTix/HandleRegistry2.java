package NorriTix;

import java.util.HashMap;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Process-wide registry mapping string keys "1", "2", ... to open reader, writer or edit objects.
 * Keys are issued by openHandle and retired by closeHandle.
 */
public class HandleRegistry2 {

  public final static String URI_ATTR = "uri";
  public final static String HANDLE_ATTR = "handle";
  public final static String TEXT_ATTR = "text";

  // Operation modes
  public final static int MODE_READER = 1;
  public final static int MODE_WRITER = 2;
  public final static int MODE_EDIT = 3;

  // Writing actions
  public final static int ACTION_ADD = 1;
  public final static int ACTION_REPLACE = 2;
  public final static int ACTION_INSERT = 3;
  public final static int ACTION_REMOVE = 4;
  public final static int ACTION_SET_TEXT = 5;
  public final static int ACTION_SET_ATTR = 6;
  public final static int ACTION_SET_ELEMENT = 7;

  // Handle registry
  private static int nextHandleId = 0;
  private static HashMap handleMap = new HashMap();
  private static final Object handleLock = new Object();

  /**
   * Create XPathContext2 object from the input text, register it into the handle
   * registry and return the key string.
   * @param mode - Reader mode opens an XML document for reading. Edit mode opens
   * an XML document for updating (basically reading and then writing). Writer
   * mode opens an XML document for writing.
   * @param uri - An uri to the XML document to use.
   * @param text - An input text contains XML fragment.
   * @param rc - The RSBContext object.
   * @return A key string of the XPathContext2 object created.
   * @throws RSBException
   */
  public static String openHandle(int mode, String uri, String text, RSBContext rc) throws RSBException {
    // The document is opened outside the lock, so slow I/O does not block other handle calls. If
    // opening throws, no key is issued.
    Object obj = createHandleObject(rc, mode, uri);

    // Register this handle
    String handle;
    synchronized (handleLock) {
      // nextHandleKey takes the same lock again, which Java monitors allow from the same thread.
      handle = nextHandleKey();
      handleMap.put(handle, obj);
    }

    return handle;
  }

  /**
   * Close the handle.
   * @param handle - Handle name used in the XMLRecord.
   * @throws RSBException
   */
  public static void closeHandle(String handle) throws RSBException {
    if (handle == null || !handleMap.containsKey(handle))
      throw new ConnectorException(
          "The handle '" + handle + "' is invalid.");

    // Writer handle may require to close
    Object obj = handleMap.get(handle);
    // close() runs before removal, so if it throws the handle stays registered and closeHandle can
    // be retried. Non-SharedBase objects are only dropped.
    if (obj instanceof SharedBase) {
      ((SharedBase) obj).close();
    }

    synchronized (handleLock) {
      handleMap.remove(handle);
    }
  }

  /**
   * Resolve the handle to an XPathContext2 object for reading. Otherwise, get object
   * from the URI attribute.
   * @param rc The RSBContext object.
   * @param handle A handle used to obtain XPathContext2 from the register table.
   * @return The XPathContext2 object referenced by the handle. Exception is thrown
   * if no referenced object is found.
   * @throws RSBException
   */
  public static XPathContext2 openReaderHandle(RSBContext rc, String handle)
      throws RSBException {
    if (! StringUtils.isNullOrEmpty(handle)) {
      Object obj = lookupHandle(handle);
      if (obj instanceof XPathContext2)
        return (XPathContext2) obj;
      else
        throw new ConnectorException(
            "The mode is not matched. The handle is not a valid IXPathHandler handle.");
    }
    else {
      // A non-empty handle takes precedence over the uri input. An object opened from the uri is
      // not registered, so the caller owns it.
      return (XPathContext2) openFromUri(rc, MODE_READER);
    }
  }

  /**
   * Resolve the handle to a SharedBase object for writing. Otherwise, get object
   * from the URI attribute.
   * @param rc The RSBContext object.
   * @param handle A handle used to obtain SharedBase from the register table.
   * @return The SharedBase object referenced by the handle. Exception is thrown
   * if no referenced object is found.
   * @throws RSBException
   */
  public static SharedBase openWriterHandle(RSBContext rc, String handle)
      throws RSBException {
    if (! StringUtils.isNullOrEmpty(handle)) {
      Object obj = lookupHandle(handle);
      if (obj instanceof SharedBase)
        return (SharedBase) obj;
      else
        throw new ConnectorException(
            "The mode is not matched. The handle is not a valid MyXMLWriter handle.");
    }
    else {
      return (SharedBase) openFromUri(rc, MODE_WRITER);
    }
  }

  /**
   * Open XML file from the uri file and return the opened object.
   * @param rc The RSBContext object.
   * @param mode A mode of the file to open: reader or writer.
   * @return An opened XML file.
   * @throws RSBException
   */
  private static Object openFromUri(RSBContext rc, int mode) throws RSBException {
    String uri = rc.getInput(URI_ATTR);
    if (! StringUtils.isNullOrEmpty(uri)) {
      try {
        return createHandleObject(rc, mode, uri);
      }
      catch (RSBException e) {
        // RSBException passes through unchanged, and only other exceptions are wrapped with the
        // "Opening the XML file failed." message.
        throw e;
      }
      catch (Exception e) {
        throw new ConnectorException(
            "Opening the XML file failed. " + StringUtils.errorMessage(e));
      }
    } else
      throw new ConnectorException(
          "The attribute " + HANDLE_ATTR + " or " + URI_ATTR +
          " is required by the current operation.");
  }

  /**
   * Create an XML file object with the specified mode.
   * @param rc The RSBContext object.
   * @param mode A mode of the file to open: reader or writer.
   * @param uri An uri of the file to open.
   * @return An opened XML file.
   * @throws RSBException
   */
  private static Object createHandleObject(RSBContext rc, int mode, String uri)
      throws RSBException {
    if (mode == MODE_READER) {
      XmlDocument xd = new XmlDocument(uri);
      xd.openForReading(uri);

      return xd;
    }
    else if (mode == MODE_WRITER) {
      SharedBase sbase = new SharedBase();
      sbase.setOutput(StringUtils.resolveUri(rc, uri, true));
      return sbase;
    }
    else if (mode == MODE_EDIT) {
      XmlDocument xd = new XmlDocument(uri);
      xd.openForEditing(uri);
      xd.load();
      return xd;
    }
    else {
      throw new ConnectorException("Unknown open mode");
    }
  }

  /**
   * @return New key used in the handle map
   */
  private static String nextHandleKey() {
    synchronized (handleLock) {
      String handle = null;
      // Skips any key still present in the map. Keys start at "1" because the counter is
      // incremented before use.
      while (handle == null || handleMap.containsKey(handle)) {
        nextHandleId++;
        handle = nextHandleId + "";
      }

      return handle;
    }
  }

  private static Object lookupHandle(String handle) throws RSBException {
    synchronized (handleLock) {
      if (handle == null || ! handleMap.containsKey(handle))
        throw new ConnectorException(
            "The handle '" + handle + "' is invalid.");
  
      return handleMap.get(handle);
    }
  }

  /**
   * Evaluate given XPathContext context reader to the input XPath.
   * @param reader - XPath context reader opened from the handle.
   * @param xpath - XPath defined for searching in the XML document.
   * @return A text value of the found node using XPath. If the found node is a
   * complex node, then entire node and its descendents will be returned.
   * @throws RSBException
   */
  public static String readXPathValue(XPathContext2 reader, String xpath)
      throws RSBException {
    if (reader == null)
      throw new ConnectorException("Reader must be set");

    if (StringUtils.isNullOrEmpty(xpath))
      throw new ConnectorException("Invalid XPath.");

    return XPathHelper.selectValue(reader, xpath);
  }

  public static Vector<String> listXPathMatches(XPathContext2 reader, String xpath)
      throws RSBException {
    if (reader == null)
      throw new ConnectorException("Reader must be set");

    Vector<String> matches = new Vector<String>();

    // List document nodes where this XPath defined
    if (! StringUtils.isNullOrEmpty(xpath)) {
      // Save the current location of the internal reader
      String location = reader.getXPath();

      try {
        // Search nodes first from their children
        if (xpath.length() > 1 && xpath.endsWith("/*")) {
          xpath = xpath.substring(0, xpath.length() - 1);
        }

        if (XPathHelper.hasNode(reader, xpath)) {
          String tempLoc = reader.getXPath();
          // Makes the reader's location end with a slash exactly when the xpath does, so the
          // indexed paths built below match the request's form.
          char xChar = xpath.charAt(xpath.length() - 1);
          char tempChar = tempLoc.charAt(tempLoc.length() - 1);
          if (xChar != tempChar) {
            if (tempChar == '/') {
              tempLoc = tempLoc.substring(0, tempLoc.length() - 1);
            }
            else if (xChar == '/') {
              tempLoc += '/';
            }
          }                        

          // Return one date node where the xpath defined
          if (xpath.endsWith("]")) {
            matches.add(tempLoc);
            return matches;
          }

          // Return all date nodes where the xpath defined
          int i = 1;
          String m;
          // Without a trailing slash, hasNode has already confirmed the first match, so "[1]" is
          // added unchecked and probing starts at 2. For "/a/b" with three matches the result is
          // "/a/b[1]", "/a/b[2]", "/a/b[3]", stopping when "[4]" does not exist.
          if (xChar != '/') {
            m = tempLoc + "[" + i + "]";
            matches.add(m);
            i++;
          }

          for (; ; i++) {
            m = tempLoc + "[" + i + "]";

            if (! reader.exists(m)) {
              break;
            }
            else {
              m = tempLoc + "[" + i + "]";
              matches.add(m);
            }
          }
        }
      }
      finally {
        // Restore the reader to the original document location.
        reader.setXPath(location);
      }
    }

    // A null or empty xpath yields an empty list, not an error.
    return matches;
  }

  public static void writeNodes(SharedBase sb, int action, Vector<String> xpaths,
      Vector<String> texts, Vector<String> attrs) throws ConnectorException {
    if (sb == null)
      throw new ConnectorException("Writer must be set");

    if (xpaths == null || texts == null || attrs == null)
      throw new ConnectorException("names, values and namespaces should not be null");

    if (action == HandleRegistry2.ACTION_ADD || action == HandleRegistry2.ACTION_INSERT ||
        action == HandleRegistry2.ACTION_REPLACE) {
      for (int i = 0; i < xpaths.size(); i++) {
        String xpath = xpaths.get(i);
        // texts and attrs may be shorter than xpaths, and missing entries count as null. ADD with
        // a null text adds an empty node, while INSERT with a null text is skipped.
        String text = i < texts.size() ? texts.get(i) : null;
        String attr = i < attrs.size() ? attrs.get(i) : null;

        if (action == HandleRegistry2.ACTION_ADD) {
          if (text == null) {
            sb.addNode(xpath, attr);
          }
          else {
            sb.addNodeWithText(xpath, attr, text);
          }
        }
        else if (action == HandleRegistry2.ACTION_INSERT && text != null) {
          sb.insertNode(xpath, attr, text);
        }
        else if (action == HandleRegistry2.ACTION_REPLACE) {
          sb.replace();
        }
      }

      // REPLACE takes no per-entry arguments. It runs once per xpath, and once when the list is
      // empty.
      if (action == HandleRegistry2.ACTION_REPLACE && xpaths.size() <= 0) {
        sb.replace();
      }
    }
    else {
      for (int i = 0; i < xpaths.size(); i++) {
        // These actions read texts.get(i) without a size check, so texts must have at least as
        // many entries as xpaths. Only the text entry is passed on.
        String text = texts.get(i);
        if (action == HandleRegistry2.ACTION_REMOVE) {
          sb.remove(text);
        }
        else if(action == HandleRegistry2.ACTION_SET_TEXT) {
          sb.setText(text);
        }
        else if(action == HandleRegistry2.ACTION_SET_ATTR) {
          sb.setAttribute(text);
        }
        else if(action == HandleRegistry2.ACTION_SET_ELEMENT) {
          sb.setElement(text);
        }
      }
    }
  }
}
