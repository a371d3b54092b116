/*
 * Collects a map from row name to element text. When a row element's first attribute is named
 * "name" in any case, the text of that element is stored under the attribute's value when the
 * element ends, and only the first text seen for each name is kept.
 */
package NorriTix;

import java.util.Hashtable;

class NameColumnHandler extends RowElementHandler {
	private String nameColumnValue = null;
	private Hashtable valuesByName = new Hashtable();

	public Hashtable getValuesByName() {
		return this.valuesByName;
	}

	@Override
	public void onStartElement(String namespaceURI, String localName, String qName, boolean _isSelfClosing) {
		// Cleared on every start so that a name never carries over from an earlier element.
		this.nameColumnValue = null;
		super.onStartElement(namespaceURI, localName, qName, _isSelfClosing);
		if (inRow && attributes.size() > 0) {
			String colname = attributes.getName(0);
			if (colname != null) {
				if (colname.equalsIgnoreCase("name")) {
					this.nameColumnValue = attributes.getValue(0);
				}
			}
		}
	}

	@Override
	public void onEndElement(String namespaceURI, String localName, String qName, boolean _isSelfClosing) {
		if (inRow && this.nameColumnValue != null && !StringUtils.isBlank(this.nameColumnValue)
				&& text != null) {
			// Duplicates keep the first value: two rows named "a" with texts "1" and "2" leave "a"
			// mapped to "1".
			if (!this.valuesByName.containsKey(this.nameColumnValue)) {
				this.valuesByName.put(this.nameColumnValue, text.toString());
			}
		}
		super.onEndElement(namespaceURI, localName, qName, _isSelfClosing);
	}
}
