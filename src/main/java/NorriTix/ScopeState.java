package NorriTix;

/**
 * The XML text of a scope an XmlTreeNode opens: an element of the scope's name, with the attributes
 * given before its content starts (finish), its text values and the markup appended to it, closed
 * by end; the values of a list scope are joined by commas.
 */
class ScopeState {
	private final String name;
	private final boolean isList;
	private final StringBuilder text = new StringBuilder();
	private boolean started;
	private boolean ended;
	private boolean hasValue;

	ScopeState(String name, boolean isList) {
		this.name = name;
		this.isList = isList;
		text.append('<').append(name);
	}

	public void addAttribute(String attr, String value) throws rssbus.RSBException {
		if (started) {
			throw new rssbus.RSBException("XmlTreeNode", "The attribute " + attr + " comes after the content of " + name + ".");
		}
		text.append(' ').append(attr).append("=\"").append(DocumentNode.escapeXml(value)).append('"');
	}

	public void addValue(String value) {
		finish();
		text.append(isList && hasValue ? "," : "").append(DocumentNode.escapeXml(value));
		hasValue = true;
	}

	/**
	 * Appends markup as it is.
	 */
	public void append(String markup) {
		finish();
		text.append(markup);
	}

	/**
	 * Ends the start tag: the content begins.
	 */
	public void finish() {
		if (!started) {
			started = true;
			text.append('>');
		}
	}

	public void end() {
		finish();
		if (!ended) {
			ended = true;
			text.append("</").append(name).append('>');
		}
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
