package NorriTix;

import java.util.Locale;

/**
 * How a value is written as text: the locale (Locale.US when null) and flags; flag 2 writes a zero
 * time zone offset as "Z" instead of "+00:00".
 */
class FormatOptions {
  public Locale locale;
  public int flags;
}
