/*
 * Keeps a process-wide map from generated string handles to open XML readers and writers, so
 * separate operations can refer to the same open object by handle. register creates the object for
 * a mode and stores it under a fresh handle. getXPathReader and getWriter return the stored object
 * when a handle is given, or open a new unregistered one from the context's uri input when none is
 * given. close closes writers and removes the entry. The map and id counter are static and guarded
 * by one lock.
 */
package NorriTix;

import java.util.HashMap;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;

public class HandleRegistry
{
	public static final String URI_ATTR = "uri";

	public static final String HANDLE_ATTR = "handle";

	public static final String TEXT_ATTR = "text";

	public static final int MODE_READER = 1;

	public static final int MODE_WRITER = 2;

	public static final int MODE_READER_ALT = 3;

	public static final int OP_ADD = 1;

	public static final int OP_WRITE = 2;

	public static final int OP_ADD_NAMESPACE = 3;

	public static final int OP_START_ELEMENT = 4;

	public static final int OP_END_ELEMENT = 5;

	public static final int OP_START_DOCUMENT = 6;

	public static final int OP_END_DOCUMENT = 7;

	/**
	 * Last number handed out; handles are its decimal string, so the first handle is "1".
	 */
	private static int nextId = 0;

	private static HashMap handles = new HashMap();

	private static final Object lock = new Object();

	public static String register(int mode, String handle, String baseUri,
			RSBContext context) throws RSBException
	{

		// The item is created and opened before the lock is taken, so a failure while opening
		// registers nothing.
		Object item = createItem(context, mode, handle);
		String newHandle;
		synchronized(lock)
		{
			newHandle = nextHandle();
			handles.put(newHandle, item);
		}
		return newHandle;
	}

	public static void close(String handle) throws RSBException
	{

		if(handle == null || !handles.containsKey(handle))
			throw new ConnectorException("The handle '" + handle
					+ "' is invalid.");

		Object item = handles.get(handle);
		// Only writers are closed here; readers are just removed from the map.
		if(item instanceof SharePointBaseOperation)
			((SharePointBaseOperation)item).close();

		synchronized(lock)
		{
			handles.remove(handle);
		}
	}

	public static XPathContext2 getXPathReader(RSBContext context, String handle)
			throws RSBException
	{

		if(!StringUtils.isNullOrEmpty(handle))
		{
			Object item = lookup(handle);
			if(item instanceof XPathContext2)
			{
				return (XPathContext2)item;
			}
			else
				throw new ConnectorException(
						"The mode is not matched. The handle is not a valid IXPathHandler handle.");
		}
		else
			return (XPathContext2)openFromInput(context, MODE_READER);
	}

	public static SharePointBaseOperation getWriter(RSBContext context, String handle)
			throws RSBException
	{

		if(!StringUtils.isNullOrEmpty(handle))
		{
			Object item = lookup(handle);
			if(item instanceof SharePointBaseOperation)
				return (SharePointBaseOperation)item;
			else
				throw new ConnectorException(
						"The mode is not matched. The handle is not a valid MyXMLWriter handle.");
		}
		else
			return (SharePointBaseOperation)openFromInput(context, MODE_WRITER);
	}

	private static Object openFromInput(RSBContext context, int mode)
			throws RSBException
	{

		String uri = context.getInput(URI_ATTR);
		if(StringUtils.isNullOrEmpty(uri))
			throw new ConnectorException(
					"The attribute handle or uri is required by the current operation.");

		// RSBException and its subtypes pass through unchanged; any other failure becomes a
		// ConnectorException carrying its description.
		try
		{
			return createItem(context, mode, uri);
		}
		catch(RSBException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new ConnectorException("Opening the XML file failed. "
					+ StringUtils.describe(ex));
		}
	}

	private static Object createItem(RSBContext context, int mode, String handle)
			throws RSBException
	{

		// The preservewhitespace input defaults to false when absent, and only the two reader
		// modes use it.
		boolean m = StringUtils.toBoolean(context
				.getInput("preservewhitespace"), false);
		if(mode == MODE_READER)
		{
			XmlXPathReader x = new XmlXPathReader(handle, m);
			x.setSource(handle);
			x.open();
			return x;
		}
		else if(mode == MODE_WRITER)
		{
			SharePointBaseOperation x = new SharePointBaseOperation();
			x.setOutput(StringUtils.openOutput(context, handle));
			return x;
		}
		else if(mode == MODE_READER_ALT)
		{
			// Unlike MODE_READER, which passes the handle to setSource, this mode passes it to
			// setContent.
			XmlXPathReader x = new XmlXPathReader(handle, m);
			x.setContent(handle);
			x.open();
			return x;
		}
		else
			throw new ConnectorException("Unknown open mode");
	}

	private static String nextHandle()
	{

		synchronized(lock)
		{
			String h = null;
			// Skips any number whose string is already a key. Java locks are reentrant, so calling
			// this from register's locked block does not deadlock.
			while(h == null || handles.containsKey(h))
				h = "" + ++nextId;

			return h;
		}
	}

	private static Object lookup(String handle) throws RSBException
	{

		synchronized(lock)
		{
			if(handle == null || !handles.containsKey(handle))
				throw new ConnectorException("The handle '" + handle
						+ "' is invalid.");

			return handles.get(handle);
		}
	}

	public static String evaluate(XPathContext2 reader, String xpath)
			throws RSBException
	{

		if(reader == null)
			throw new ConnectorException("Reader must be set");
		if(StringUtils.isNullOrEmpty(xpath))
			throw new ConnectorException("Invalid XPath.");

		return XPathHelper.selectValue(reader, xpath);
	}

	public static void applyOperation(SharePointBaseOperation w, int operation,
			Vector<String> localName, Vector<String> text, Vector<String> uri) throws ConnectorException
	{

		if(w == null)
			throw new ConnectorException("Writer must be set");
		if(localName == null || text == null || uri == null)
			throw new ConnectorException(
					"names, values and namespaces should not be null");

		if(operation == OP_ADD || operation == OP_ADD_NAMESPACE
				|| operation == OP_WRITE)
		{

			// text and uri may be shorter than localName, and missing entries are null. With a
			// null text entry, OP_ADD adds the name without a value and OP_ADD_NAMESPACE skips
			// that name.
			for(int i = 0; i < localName.size(); ++i)
			{
				String s1 = localName.get(i);
				String s2 = null;
				String s3 = null;
				if(i < text.size())
					s2 = text.get(i);
				if(i < uri.size())
					s3 = uri.get(i);

				if(operation == OP_ADD)
				{

					if(s2 == null)
						w.add(s1, s3);
					else
						w.addWithValue(s1, s3, s2);
				}
				else if(operation == OP_ADD_NAMESPACE && s2 != null)
					w.addNamespace(s1, s3, s2);
				else if(operation == OP_WRITE)
					w.write();
			}
			// OP_WRITE calls write once per name, and still once when the name list is empty.
			if(operation == OP_WRITE && localName.size() <= 0)
				w.write();

		}
		else
		{
			// For element and document operations, the text entry at each index of localName is
			// the argument; uri is not used here.
			for(int i = 0; i < localName.size(); ++i)
			{
				String s2 = text.get(i);
				if(operation == OP_START_ELEMENT)
					w.startElement(s2);
				else if(operation == OP_END_ELEMENT)
					w.endElement(s2);
				else if(operation == OP_START_DOCUMENT)
					w.startDocument(s2);
				else if(operation == OP_END_DOCUMENT)
					w.endDocument(s2);
			}
		}
	}
}
