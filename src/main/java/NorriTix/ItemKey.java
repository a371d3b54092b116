/*
 * Key for an item location: site URL, library, folder, item name, id, content type and a recursive
 * flag. It also holds a values list that backs the TableInfo property lookup. Equality and hashing
 * use only site URL, library and folder, ignoring case. copyWith replaces the location fields, and
 * copyWithMappings keeps them while converting the values through ValueUtils.optionsToValues.
 */
package NorriTix;

import java.util.Hashtable;
import java.util.List;

public final class ItemKey implements TableInfo {
	private final String siteUrl;
	private final String libraryName;
	private final String folderPath;
	private final String itemName;
	private final String itemId;
	private final String contentType;
	private final boolean recursive;
	private final List<String> values;
	
	public ItemKey(String siteUrl, String libraryName, String folderPath, String itemName, String itemId, String contentType, boolean recursive, List<String> values) {
		this.siteUrl = siteUrl;
		this.libraryName = libraryName;
		this.folderPath = folderPath;
		this.itemName = itemName;
		this.itemId = itemId;
		this.contentType = contentType;
		this.recursive = recursive;
		this.values = values;
	}

	public static ItemKey copyWith(ItemKey source, String siteUrl, String libraryName, String folderPath, String itemName, String itemId, String contentType, boolean recursive) {
		// The source's values list reference is stored as is, so both keys share one list.
		return new ItemKey(siteUrl, libraryName, folderPath, itemName, itemId, contentType, recursive, source.values);
	}
	
	public static ItemKey copyWithMappings(ItemKey source, Hashtable mappings) {
		return new ItemKey(source.siteUrl, source.libraryName, source.folderPath, source.itemName, source.itemId, source.contentType, source.recursive, ValueUtils.optionsToValues(source.values, mappings));
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public String getLibraryName() {
		return libraryName;
	}
	
	public String getFolderPath() {
		return folderPath;
	}
	
	public String getItemName() {
		return itemName;
	}

	public String getItemId() {
		return itemId;
	}

	public String getContentType() {
		return contentType;
	}

	public boolean isRecursive() {
		return recursive;
	}

	@Override
	public String getProperty(String field) {
		return ValueUtils.lookup(values, field);
	}

	@Override
	public String[] getValues() {
		return ValueUtils.toArray(values);
	}
	
	@Override
	public ItemKey clone() {
		// The copy shares the same values list reference.
		return new ItemKey(siteUrl, libraryName, folderPath, itemName, itemId, contentType, recursive, values);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ItemKey) {
			ItemKey other = (ItemKey) obj;
			// Item name, id, content type, recursive and values play no part, so keys that differ
			// only in those are equal.
			return equalsNullSafe(getSiteUrl(), other.getSiteUrl()) &&
				   equalsNullSafe(getLibraryName(), other.getLibraryName()) &&
				   equalsNullSafe(getFolderPath(), other.getFolderPath());
		}
		else {
			return false;
		}
	}

	private boolean equalsNullSafe(String obj1, String obj2) {
		if (obj1 == null) {
			// A null field matches only another null field.
			return (obj2 == null);
		}
		else {
			return obj1.equalsIgnoreCase(obj2);
		}
	}

	@Override
	public int hashCode() {
		// Combines the three folded hashes with the factor 31, so it stays consistent with the
		// case-insensitive equals.
		return 31 * (31 * hashIgnoreCase(getSiteUrl()) + hashIgnoreCase(getLibraryName())) + hashIgnoreCase(getFolderPath());
	}

	private static int hashIgnoreCase(String s) {
		if (s == null) {
			return 0;
		}
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			// Upper-casing and then lower-casing each char folds case the way equalsIgnoreCase
			// compares chars, so "Docs" and "DOCS" hash the same.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}
}
