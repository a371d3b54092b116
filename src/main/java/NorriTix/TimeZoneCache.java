/*
 * Caches fixed-offset GMT time zones keyed by an integer offset. A lookup without locking comes
 * first; a miss repeats the lookup under the table's lock before creating the zone, so each key is
 * stored once.
 */
package NorriTix;

import java.util.Hashtable;
import java.util.TimeZone;

class TimeZoneCache
{
  private Hashtable<Integer, TimeZone> cache = new Hashtable();

  public TimeZone getTimeZone(Integer key)
  {
    TimeZone timeZone = this.cache.get(key);
    if (timeZone != null) return timeZone;

    synchronized (this.cache)
    {
      timeZone = this.cache.get(key);
      if (timeZone != null) return timeZone;

      // For example, 5 gives GMT+5 and -3 gives GMT-3, since a negative number carries its own
      // sign.
      int k = key.intValue();
      StringBuilder tzId = new StringBuilder(8);
      tzId.append("GMT");
      if (k >= 0) tzId.append("+");
      tzId.append(k);

      timeZone = TimeZone.getTimeZone(tzId.toString());
      this.cache.put(key, timeZone);
    }
    return timeZone;
  }
}
