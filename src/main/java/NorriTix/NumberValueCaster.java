/*
 * Converts a value through the shared NUMBER converter after setting it to the column's locale.
 * Null returns null, and any failure becomes an RSBException carrying the original message.
 */
package NorriTix;

import java.util.Locale;

import rssbus.RSBException;

class NumberValueCaster
implements ValueCaster
{
  @Override
  public Object cast(Object value, ColumnSpec column)
  throws Exception
  {
    if (value == null)
    {
      return null;
    }

    try {
      Converters.NUMBER.setLocale(new Locale(column.localeName));
      return Converters.NUMBER.convert(value);
    } catch (Exception ex) {
      throw new RSBException("NumberValueCast", ex.getMessage());
    }
  }
}
