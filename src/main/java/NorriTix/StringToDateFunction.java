package NorriTix;

/**
 * The Function -- STRTODATE.
 */
public class StringToDateFunction extends BaseFunction {
  public StringToDateFunction() {
    super("STRTODATE", 93, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] parameters)
      throws Exception {
    checkArgs(parameters);
    // A null input string throws rather than returning null.
    if (isNull(parameters[0]))
      throw FunctionErrors.newException("Function",
          FunctionErrors.format("Convert String to Date fail."));

    String dateStr = TypeConverter.asString(parameters[0], "");
    String fmt = TypeConverter.asString(parameters[1], "");

    // Every parse failure is reported with the same message, and the original cause is not kept.
    try {
      DateConverter date = DateConverter.parse(dateStr, fmt);
      return date;
    } catch (Exception ex) {
      throw FunctionErrors.newException("Function", FunctionErrors.format(
          "Convert String to Date fail."));
    }
  }
}
