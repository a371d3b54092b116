package NorriTix;

/** The CHAR function: returns the character for a code from 0 to 255. */
public class CharFunction extends BaseFunction {
	public CharFunction() {
		// 12 = java.sql.Types.VARCHAR
		super("CHAR", java.sql.Types.VARCHAR, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext ctx, Object[] args)
			throws Exception {
		checkArguments(args);
		if (isNull(args[0]))
			return null;
		int charCode = ValueConverter.asInt(args[0], -1);
		if ((charCode < 0) || (charCode > 255)) return null;
		return "" + (char) charCode;
	}
}
