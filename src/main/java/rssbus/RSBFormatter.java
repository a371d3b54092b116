package rssbus;

/**
 * A formatter of [name | formatter(params)]: it gets the values of the attribute (or the result
 * of the formatter before it) and the evaluated parameters.
 */
public interface RSBFormatter {
  String format(String[] values, String[] params) throws RSBException;

  String info();
}
