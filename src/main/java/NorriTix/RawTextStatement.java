/*
 * Keeps the rest of a SQL string as raw text, taken from the parser's current position; executing
 * it does nothing.
 */
package NorriTix;

public class RawTextStatement extends BaseStatement {
	private String text;

	public RawTextStatement(SqlDialectBase d) {
		super(d);
	}

	@Override
	public void execute(QueryContext ctx) throws Exception {
	}

	@Override
	public Object clone() {
		RawTextStatement s = new RawTextStatement(null);
		s.copyFrom(this);
		return s;
	}

	@Override
	protected void copyFrom(BaseStatement s) {
		super.copyFrom(s);
		this.text = ((RawTextStatement) s).text;
	}

	public RawTextStatement(AlterParser parser, SqlDialectBase d) throws Exception {
		super(d);

		// Takes the trimmed remainder, then advances the parser to its end so no tokens are left
		// for later parsing.
		text = parser.getSql().substring(parser.getPosition()).trim();
		while (!parser.isAtEnd())
			parser.next();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
