/*
 * Evaluates a two-argument RIGHT function that returns the last n characters of a string, or null
 * when either argument is null.
 */
package NorriTix;

public class RightFunction extends BaseFunction {

  public RightFunction() {
    super("RIGHT", java.sql.Types.VARCHAR, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception {
    checkArguments(args);

    if (isNull(args[0]) || isNull(args[1])) {
      return null;
    }
    String input = ValueConverter.asString(args[0], ((String) null));
    int i = -1;
    int j = ValueConverter.asInt(args[1], 0);
    if (j < 0) {
      throw ExceptionFactory.create("Function", ExceptionFactory.format(
          "You must provide a positive number for the characters to count."));
    }
    // Clamped at zero, so "abc" with 5 gives begin 0 and "abc", while "abc" with 2 gives begin 1
    // and "bc".
    int beginIndex = Math.max(0, input.length() - j);
    int endIndex = input.length();
    return input.substring(beginIndex, endIndex);
  }

}
