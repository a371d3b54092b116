/*
 * Runs an XPath query against an XML document and pushes one output item for each matching node
 * path. Without a handle it uses the "_xml" context object, or opens a temporary handle from "uri"
 * or "text" when that object is missing or came from another source. It then restores the
 * document's current path and closes the temporary handle. With a handle it queries the registered
 * document and pushes only the paths.
 */
package NorriTix;

import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class DomSearchOperation3 implements RSBOperation {
	public String info() {
		return "";

	}

	public void exec(RSBContext output) throws RSBException {
		// "recursenodes", false by default, is passed to selectNodes as its third argument.
		boolean checkPrefix = StringUtils.toBoolean(output.getInput("recursenodes"), false);
		String xpathexpr = output.getInput("xpath");
		if (StringUtils.isNullOrEmpty(xpathexpr))
			throw new RSBException("DOMSearch", "XPath required by DOMSearch operation");
		xpathexpr = xpathexpr.trim();
		String handle = output.getInput("handle");
		String uri ;
		String schemafile;
		XPathContext2 xml ;
		// uri takes priority over text. When both are empty, the "_xml" object must already exist.
		// The open calls pass 1 for a uri and 3 for text.
		if (StringUtils.isNullOrEmpty(handle)) {
			Object xmlElem = output.getObject("_xml");
			xml = (XPathContext2)xmlElem;
			uri = output.getInput("uri");
			String text;
			if (StringUtils.isNullOrEmpty(uri)) {
				text = output.getInput("text");
				if (StringUtils.isNullOrEmpty(text)) {
					if (xml==null)
						throw new RSBException("DOMSearch", "Unable to find XML object, make sure the file has been loaded.");
				}
				else if (xml==null || !xml.hasSource(text)) {
					schemafile = output.getInput("schemafile");
					handle = HandleRegistry.open(3, text, schemafile, output);
					xml = HandleRegistry.getDocument(output, handle);
				}
			}
			else if (xml==null || !xml.hasSource(uri)) {
				schemafile = output.getInput("schemafile");
				handle = HandleRegistry.open(1, uri, schemafile, output);
				xml = HandleRegistry.getDocument(output, handle);
			}
			String prevLocation = null;
			try {
				// a document opened through a handle is restored to its root
				if (handle != null)
					prevLocation = "/" ;
				else
					prevLocation = xml.getCurrentPath();
				// Each matched path becomes the current node just long enough to read its name for
				// output, and the previous location is put back before the next path.
				@SuppressWarnings("rawtypes")
				Vector allQueries = XPathHelper.selectNodes(xml, xpathexpr, checkPrefix);
				// "_xml" holds the working document while items are pushed; the finally block puts
				// back the original object, possibly null, so a temporary document does not stay
				// in the context.
				output.setObject("_xml", xml); // make sure the variable has been set
				try {
					for (int ii = 0; ii < allQueries.size(); ii++) {
						xml.setCurrentPath((String)allQueries.get(ii));
						output.setOutput("xpath", (String)allQueries.get(ii));
						output.setOutput("xname", xml.getCurrentName());
						output.pushItem();
						if (prevLocation != null)
							xml.setCurrentPath(prevLocation);
					}
				}
				finally {
					if (prevLocation != null)
						xml.setCurrentPath(prevLocation);
					output.setObject("_xml", xmlElem);
				}
			}
			finally {
				// Only a handle opened in this branch is closed; the handle-supplied branch below
				// leaves its handle open.
				if (handle != null)
					HandleRegistry.close(handle);
			}
		}
		else
		{
			// This branch outputs only "xpath", not "xname", and never moves the document's
			// current path.
			Vector queries = XPathHelper.selectNodes(HandleRegistry.getDocument(output, handle), xpathexpr, checkPrefix);

			for (int ii = 0; ii < queries.size(); ii++) {
				output.setOutput("xpath", (String)queries.get(ii));
				output.pushItem();
			}
		}

	}

}
