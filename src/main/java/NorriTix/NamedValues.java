/*
 * Column metadata that pairs a name with an optional list of values, delegating property lookup
 * and array conversion to ValueUtils. Equality and hashing look only at the name and ignore case,
 * so instances named Id and ID are equal even when their values differ.
 */
package NorriTix;

import java.util.List;

public final class NamedValues implements ColumnMetadata {

	private final String name;
	private final List<String> values;

	public NamedValues(final String name, final List<String> values) {
		this.name = name;
		this.values = values;
	}

	public static NamedValues[] ofNames(final String[] names) {
		// A null array gives null, and each name gets an entry whose value list is null.
		if (names != null) {
			NamedValues[] result = new NamedValues[names.length];

			for (int i = 0; i < names.length; i++) {
				result[i] = new NamedValues(names[i], null);
			}

			return result;
		}

		return null;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public String getProperty(final String name) {
		return ValueUtils.lookup(values, name);
	}

	@Override
	public String[] getValues() {
		return ValueUtils.toArray(values);
	}

	@Override
	public NamedValues clone() {
		// The copy shares the same values list reference rather than copying the list.
		return new NamedValues(this.name, this.values);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof NamedValues) {
			final NamedValues other = (NamedValues) obj;

			return sameIgnoreCase(this.getName(), other.getName());
		}

		return false;
	}

	private boolean sameIgnoreCase(final String string1, final String string2) {
		if (string1 == null) {
			return string2 == null;
		}

		return string1.equalsIgnoreCase(string2);
	}

	@Override
	public int hashCode() {
		int hash = 0;
		if (this.name != null) {
			for (int i = 0; i < this.name.length(); i++) {
				// Each character is folded through upper then lower case so that names equal under
				// equalsIgnoreCase hash alike; a null name hashes to 0.
				hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(this.name.charAt(i)));
			}
		}
		return hash;
	}
}
