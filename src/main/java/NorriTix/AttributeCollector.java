/*
 * Gathers the non-empty attributes of an RSBItem into a flat list of name then value, skipping
 * names found in an exclusion array. Vector items are walked through their key index and other
 * items through listAttrs, and each name goes through addAttribute.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rssbus.RSBException;
import rssbus.RSBItem;

class AttributeCollector {
	private static String[] EMPTY = new String[0];
	private List<String> results;
	private String[] excludedAttrs;

	public AttributeCollector(String[] excludedAttrs) {
		this.excludedAttrs = excludedAttrs;
	}

	/**
	 * @return list of alternating attrname/attrvalue. If empty, then null
	 */
	public List<String> collectAttributes(RSBItem item) throws RSBException {
		// The results buffer is reused across calls, so the method returns an array-backed copy of
		// it instead; a later call does not change a list returned earlier.
		if (results == null) {
			results = new ArrayList<String>(30);
		} else {
			results.clear();
		}

		if (item.isVectorItem()) {
			for (Object attrKey : item.getKeyIndex().keySet()) {
				addAttribute(results, item, (String) attrKey, excludedAttrs);
			}
		} else {
			String[] attrNames = item.listAttrs();
			for (int i = 0; i < attrNames.length; i++) {
				addAttribute(results, item, attrNames[i], excludedAttrs);
			}
		}

		if (results.size() > 0) {
			return Arrays.asList(results.toArray(EMPTY));
		} else {
			return null;
		}
	}

	private static void addAttribute(List<String> collector, RSBItem item,
			String name, String[] excludedAttrs) throws RSBException {
		// An attribute is kept only if its name is non-empty and not excluded and its value at
		// index 0 is non-empty. For example, excluding {"id"} with id=7, name=x and tag="" yields
		// [name, x].
		if (!StringUtils.isNullOrEmpty(name)
				&& !StringUtils.contains(excludedAttrs, name)) {
			String value = item.getAttr(name, 0);
			if (!StringUtils.isNullOrEmpty(value)) {
				collector.add(name);
				collector.add(value);
			}
		}
	}
}
