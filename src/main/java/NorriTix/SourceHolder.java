package NorriTix;

public final class SourceHolder extends Condition {
	private final KeyMaterial source;

	public SourceHolder(KeyMaterial source) {
		this.source = source;
	}

	@Override
	public void accept(QueryNodeVisitor cw) throws Exception {
		cw.visit(this);
	}

	/**
	 * Preparing does nothing.
	 */
	@Override
	public void prepare() throws Exception {
	}

	public KeyMaterial getSource() {
		return source;
	}

	@Override
	public Object clone() {
		// The clone holds the same KeyMaterial reference as this one.
		return new SourceHolder(getSource());
	}
}
