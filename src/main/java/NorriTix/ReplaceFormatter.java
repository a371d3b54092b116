/*
 * Formatter that replaces occurrences of a pattern with a replacement string, through one shared
 * StringReplacer.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

/**
 * REPLACE (string_expression, string_pattern, string_replacement) Replaces all occurrences of a string (string_pattern) with
 * another string (string_replacement). Returns null if any of the parameters is NULL.
 *
 */
public class ReplaceFormatter extends BaseFormatter implements RSBFormatter
{
  /**
   * A single replacer is shared by all instances of this formatter.
   */
  private final static StringReplacer replacer = new StringReplacer();

  public ReplaceFormatter() {}
  
  public String info()
  {
    return "<rsb:info title='REPLACE(string_expression, string_pattern, string_replacement)' desc='Replaces all occurrences of a string with another string.'>"
    + "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />"
        + "<input name='string_expression' desc='The string expression to be searched. Can be a character or binary data type.' req='true' />"
        + "<input name='string_pattern' desc='The substring to be found. Cannot be an empty string.' req='true'/>"
        + "<input name='string_replacement' desc='The replacement string.' req='true'/>"
        + "<output desc='The new string.'/>" + "</rsb:info>";
  }

  public String format(String[] args) throws RSBException
  {
    // Anything other than exactly three arguments, including a null array, is an error; a null
    // inside a full array instead yields null.
    if (args == null || args.length != 3)
    {
      throw ExceptionFactory.create(StringUtils.nameOf(this), "You must set three parameters.", new Object[0]);  
    }
     else if (args[0] == null || args[1] == null || args[2] == null) return null;
    
    
    // The pattern and replacement are passed as one two-element array. Example: ("a-b-c", "-",
    // "+") is expected to give "a+b+c".
    return replacer.replace(args[0], new String[] { args[1], args[2] });
  }
}
