/*
 * Runs an XPath search over XML and pushes one output item per matching node, giving its path and
 * element name. A plain absolute path over a new uri or text source is handed to XmlPathHandler
 * instead. Other queries open a handle through HandleRegistry, or reuse the XPathContext2 stored
 * under "_xml" when it came from the same source. Afterwards the shared context's position and the
 * "_xml" object are put back, and any handle opened here is closed.
 */
package NorriTix;

import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class DomSearchOperation4 implements RSBOperation {

	public DomSearchOperation4() {
	}

	@Override
	public String info() {
		return "";
	}

	@Override
	public void exec(RSBContext exec) throws RSBException {
		String xpath = exec.getInput("xpath");
		if (StringUtils.isNullOrEmpty(xpath)) {
			throw new RSBException("DOMSearch", "XPath required by DOMSearch operation");
		}

		boolean resolve = StringUtils.toBoolean(exec.getInput("recursenodes"), false);
		String usedPath = null;
		// The stored object must be an XPathContext2 or null, and null means no document is loaded
		// yet.
		Object oCtx = exec.getObject("_xml");

		XPathContext2 path = (XPathContext2) oCtx;

		String sUri = exec.getInput("uri");
		String sXml = exec.getInput("text");
		if (!StringUtils.isNullOrEmpty(sUri)) {
			// A loaded context is reused only when it came from this same uri; otherwise a new
			// source is opened.
			if ((path == null) || (!path.isSourceOf(sUri))) {
				XmlPathHandler pathHandler = buildPathSearch(exec, sUri);
				if (pathHandler != null) {
					pathHandler.parse(exec, oCtx, resolve, true);
					return;
				}
				// Reached only when the xpath is too complex for buildPathSearch; a non-null
				// usedPath marks that this call owns the handle and must close it.
				usedPath = HandleRegistry.register(1, sUri, exec.getInput("schemafile"), exec);
				path = HandleRegistry.getXPathReader(exec, usedPath);
			}
		} else if (!StringUtils.isNullOrEmpty(sXml)) {
			if ((path == null) || (!path.isSourceOf(sXml))) {
				XmlPathHandler pathHandler = buildPathSearch(exec, sXml);
				if (pathHandler != null) {
					pathHandler.parse(exec, oCtx, resolve, false);
					return;
				}
				usedPath = HandleRegistry.register(3, sXml, exec.getInput("schemafile"), exec);
				path = HandleRegistry.getXPathReader(exec, usedPath);
			}
		} else if (path == null) {
			throw new RSBException("DOMSearch", "Unable to find XML object, make sure the file has been loaded.");
		}
		try {
			// A reused context keeps its current position so that it can be restored after each
			// match, while a handle opened here is reset to the root "/".
			String sReturnPath = usedPath == null ? path.currentPath() : "/";

			Vector vPaths = XPathHelper.selectNodes(path, xpath, resolve);
			// The searched context is published under "_xml" while items are pushed, and the
			// caller's original object is put back in the finally below.
			exec.setObject("_xml", path);
			try {
				for (int i = 0; i < vPaths.size(); i++) {
					path.setPath((String) vPaths.get(i));

					exec.setOutput("xpath", (String) vPaths.get(i));
					exec.setOutput("xname", path.getElementName());
					exec.pushItem();

					// Restoring after every pushed item means the next match and any consumer of
					// the shared context start from the same position.
					if (sReturnPath != null) {
						path.setPath(sReturnPath);
					}

				}
			} finally {
				if (sReturnPath != null) {
					path.setPath(sReturnPath);
				}
				exec.setObject("_xml", oCtx);
			}
		} finally {
			// Only handles registered in this call are closed; a reused context stays open for
			// later operations.
			if (usedPath != null)
				HandleRegistry.close(usedPath);
		}
	}

	/**
	 * Returns a handler only for an absolute path with at least two steps and no predicate or
	 * attribute. For example, "/root/item" passes (its last '/' is at 5 and it splits into two
	 * names), while "/root" and "//a" give null because their last '/' is at index 0 or 1.
	 */
	private static XmlPathHandler buildPathSearch(RSBContext exec, String path) throws RSBException {
		String xpath = exec.getInput("xpath");

		if ((!StringUtils.isNullOrEmpty(xpath)) && (xpath.charAt(0) == '/') && (xpath.lastIndexOf('/') > 1)) {
			if ((xpath.indexOf('[') < 0) && (xpath.indexOf('@') < 0)) {
				String[] paths = StringUtils.split(xpath.substring(1), true, "/");
				if ((paths != null) && (paths.length > 1)) {
					boolean resolveNs = StringUtils.toBoolean(exec.getInput("preservewhitespace"), false);
					return new XmlPathHandler(path, resolveNs, paths);
				}
			}
		}
		return null;
	}
}
