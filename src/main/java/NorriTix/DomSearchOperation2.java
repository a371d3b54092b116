package NorriTix;

import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class DomSearchOperation2 implements RSBOperation
{

	@Override
	public String info()
	{
		return "";
	}

	/**
	 * Joins with exactly one slash, and an absolute suffix replaces the prefix. For example,
	 * "/a"+"b" and "/a/"+"b" give "/a/b", while "/a"+"/c" gives "/c".
	 */
	private String joinXPath(String prefix, String suffix)
	{
		if (StringUtils.isNullOrEmpty(prefix))
			return suffix;
		else if (StringUtils.isNullOrEmpty(suffix))
			return prefix;
		else if (suffix.startsWith("/"))
			return suffix;
		else if (!prefix.endsWith("/"))
			return prefix + "/" + suffix;
		else
			return prefix + suffix;
	}

	/**
	 * With a handle, this searches that registered document. Otherwise it reuses the _xml context
	 * or loads a document from uri or text.
	 */
	@Override
	public void exec(RSBContext eventContext) throws RSBException
	{
		// The xpath is required
		String handle = eventContext.getInput("handle");
		String xpath = eventContext.getInput("xpath");
		if (StringUtils.isNullOrEmpty(xpath))
			throw new RSBException("DOMSearch", "XPath required by DOMSearch operation");

		if (!StringUtils.isNullOrEmpty(handle))
		{
			// Search the document registered under the handle
			XPathContext2 t = HandleRegistry2.get(eventContext, handle);
			// A document named by the caller's handle is not closed here.
			Vector index = HandleRegistry2.select(t, xpath);
			for (int i = 0; i < index.size(); i++)
			{
				// Push each index back into data row
				eventContext.setOutput("xpath", (String)index.get(i));

				// Trigger the event
				eventContext.pushItem();
			}
		}
		else
		{
			// Check for text, file or string to use in creating a new document
			XPathContext2 t = null;
			Object xo = eventContext.getObject("_xml");
			t = (XPathContext2)xo;
			String uri = eventContext.getInput("uri");
			String text = eventContext.getInput("text");
			if (!StringUtils.isNullOrEmpty(uri))
			{
				// There is a URI
				if (t == null || !t.isSource(uri))
				{
					// No document loaded yet, or it was loaded from another source
					handle = HandleRegistry2.open(1, uri, eventContext.getInput("schemafile"), eventContext);
					t = HandleRegistry2.get(eventContext, handle);
				}
			}
			else if (!StringUtils.isNullOrEmpty(text))
			{
				if (t == null || !t.isSource(text))
				{
					handle = HandleRegistry2.open(3, text, eventContext.getInput("schemafile"), eventContext);
					t = HandleRegistry2.get(eventContext, handle);
				}
			}
			else
			{
				if (t == null)
					throw new RSBException("DOMSearch", "Unable to find XML object, make sure the file has been loaded.");
			}

			try
			{
				// Get input nodes
				String rootXPath;
				// A document opened above is searched from its root. With a null handle the reused
				// _xml context is searched under its current xpath.
				if (handle == null)
					rootXPath = t.getXPath();
				else
					rootXPath = "/";
				Vector index = HandleRegistry2.select(t, joinXPath(rootXPath, xpath));

				// Push each new context
				eventContext.setObject("_xml", t);
				// Each pushed item sees t positioned at its match through _xml.
				try
				{
					for (int i = 0; i < index.size(); i++)
					{
						t.setXPath((String)index.get(i));

						// Push each index back into data row
						eventContext.setOutput("xpath", (String)index.get(i));

						// Trigger the event
						eventContext.pushItem();
						// Reset the xpath for the output
						if (rootXPath != null)
							t.setXPath(rootXPath);
					}
				}
				finally
				{
					// Restores the xpath and the caller's _xml even when pushItem throws.
					if (rootXPath != null)
						t.setXPath(rootXPath);
					eventContext.setObject("_xml", xo);
				}
			}
			finally
			{
				// Closes the handle in this branch even if the search or a pushed item throws.
				if (handle != null)
					HandleRegistry2.close(handle);
			}
		}
	}
}
