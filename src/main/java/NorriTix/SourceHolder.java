/*
 * Holds a single KeyMaterial and reports itself as neither public nor private, with empty
 * algorithm parameters. Visitors receive it through accept, and clone builds a new holder that
 * refers to the same source object.
 */
package NorriTix;

public final class SourceHolder extends KeySpecBase {
	private final KeyMaterial source;

	public SourceHolder(KeyMaterial source) {
		this.source = source;
	}

	@Override
	public void accept(QueryNodeVisitor cw) throws Exception {
		cw.visit(this);
	}

	@Override
	public boolean isPrivate() {
		return false;
	}

	@Override
	public AlgorithmParams getParameters() {
		return AlgorithmParams.empty();
	}

	@Override
	public boolean isPublic() {
		return false;
	}


	@Override
	public void prepare() throws Exception {
	}

	public KeyMaterial getSource() {
		return source;
	}

	@Override
	public Object clone() {
		return new SourceHolder(getSource());
	}
}
