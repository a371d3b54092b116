/*
 * Evaluates a two-argument date parser: the first argument is the text and the second its format,
 * and the result is whatever DateConverter.parse returns. A null text or any parse failure raises
 * the same function error, and the cause is dropped.
 */
package NorriTix;

/**
 * The Function -- STRTODATE.
 */
public class StringToDateFunction extends BaseFunction {
  public StringToDateFunction() {
    super("STRTODATE", java.sql.Types.TIMESTAMP, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] parameters)
      throws Exception {
    checkArguments(parameters);
    if (isNull(parameters[0]))
      throw ExceptionFactory.create("Function",
          ExceptionFactory.format("Convert String to Date fail."));

    String dateStr = ValueConverter.asString(parameters[0], "");
    String fmt = ValueConverter.asString(parameters[1], "");

    try {
      return DateConverter.parse(dateStr, fmt);
    } catch (Exception ex) {
      throw ExceptionFactory.create("Function", ExceptionFactory.format(
          "Convert String to Date fail."));
    }
  }
}
