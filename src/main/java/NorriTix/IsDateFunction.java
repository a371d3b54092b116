/*
 * Implements ISDATE: returns 1 when the first argument parses as a date, using the optional second
 * argument as its format, and 0 otherwise.
 */
package NorriTix;

public class IsDateFunction extends BaseFunction {

  public IsDateFunction() {
    super("ISDATE", java.sql.Types.INTEGER,  1, 2);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] values) throws Exception {
    checkArguments(values);

    if (isEmpty(values[0]))
      return Integer.valueOf(0);

    String s = ValueConverter.asString(values[0], null);

    String format = "";
    if (values.length > 1)
      format = ValueConverter.asString(values[1], null);

    if ((s == null) || (s.length() < 1))
      return Integer.valueOf(0);

    boolean res = true;
    // Any exception from parsing counts as not a date; a null or empty format falls back to the
    // parse without a format.
    try {
      if ((format == null) || (format.length() < 1))
        DateConverter.parse(s);
      else
        DateConverter.parse(s, format);
    }
    catch (Exception ex) {
      res = false;
    }

    return (res ? Integer.valueOf(1) : Integer.valueOf(0));
  }
}
