/*
 * Wraps a column reference as a named value. The one-argument constructor leaves both name and
 * alias null, while the two-argument one uses the name for both. Type and value come from the
 * wrapped reference, and an empty type is returned when it is null.
 */
package NorriTix;

public final class NamedExpression extends BaseNamedItem implements NamedValue {
	private final ColumnRef item;

	public NamedExpression(final ColumnRef item) {
		super(null, null);
		this.item = item;
	}

	public NamedExpression(final String name, final ColumnRef item) {
		super(name, name);
		this.item = item;
	}

	@Override
	public AbstractKeyParameter getValue() {
		return item;
	}

	@Override
	public Object clone() {
		// The copy shares the same item, keeps only the alias, and is bound back to this instance.
		NamedExpression copy = new NamedExpression(getAlias(), item);
		copy.setBinding(this);
		return copy;
	}

	@Override
	public boolean matches(String name) {
		// Always false, so no name lookup ever selects this expression.
		return false;
	}

	@Override
	public boolean hasValue() {
		return item != null;
	}

	@Override
	public AlgorithmParams getType() {
		if (item != null) {
			return item.getType();
		}

		return AlgorithmParams.empty();
	}

	@Override
	public boolean isRenamed() {
		// Renamed exactly when an alias is present, which the two-argument constructor always
		// sets.
		return getAlias() != null;
	}
}
