package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

/**
 * The base of the formatters of [rss:attr | name(params)]. A formatter of the attribute value
 * overrides format(value, params); a formatter written as a function, NAME(arg1, arg2, ...),
 * overrides format(args) and gets the attribute value as its first argument, followed by the
 * parameters. A missing attribute gives no argument, so [none | pi()] calls PI().
 */
public abstract class BaseFormatter implements RSBFormatter {

  /**
   * Takes the one value of the attribute; an array is an error, as for [item.attr].
   */
  @Override
  public String format(String[] values, String[] params) throws RSBException {
    if (values != null && values.length > 1) {
      throw ExceptionFactory.create("rsb:evaluation", "An array was accessed as a value. Use name# to get the count, or name#1 to reference a value.");
    }
    return format(values == null || values.length == 0 ? null : values[0], params == null ? new String[0] : params);
  }

  /**
   * Formats the attribute value with the parameters; by default calls format(args) with the
   * value (when there is one) before the parameters.
   */
  public String format(String value, String[] params) throws RSBException {
    if (value == null) {
      return format(params);
    }
    String[] args = new String[params.length + 1];
    args[0] = value;
    System.arraycopy(params, 0, args, 1, params.length);
    return format(args);
  }

  /**
   * The function form; a formatter overrides this one or format(value, params).
   */
  public String format(String[] args) throws RSBException {
    throw new RSBException(StringUtils.nameOf(this), "The formatter does not format values.");
  }
}
