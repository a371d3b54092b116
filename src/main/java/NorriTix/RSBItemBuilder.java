/*
 * Collects named values in a map and copies them as string attributes onto a fresh RSBItem; build
 * clears the map, so the builder starts empty for the next item.
 */
package NorriTix;

import java.util.Enumeration;
import java.util.HashMap;

import rssbus.RSBItem;

class RSBItemBuilder {

	private final HashMap<String, Object> params;

	protected RSBItemBuilder(){
		params = new HashMap<>();
	}

	public RSBItemBuilder put(String paramName, Object value) throws Exception {
		// A repeated name overwrites its earlier value.
		params.put(paramName, value);
		return this;
	}

	public RSBItem build() throws Exception {
		Enumeration paramNamesEnum = StringUtils.keys(params);
		RSBItem paramItem = ItemFactory.create();
		while (true) {
			if (!paramNamesEnum.hasMoreElements()) break;
			String paramName = (String) paramNamesEnum.nextElement();
			Object paramValue = params.get(paramName);
			if (paramValue instanceof  String) {
				paramItem.setAttr(paramName, (String) paramValue);
			}
			else if (paramValue != null) {
				// Non-string values are set through toString(); null values set no attribute.
				paramItem.setAttr(paramName, paramValue.toString());
			}
		}
		params.clear();
		return paramItem;
	}
}
