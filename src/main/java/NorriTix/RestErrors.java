package NorriTix;

import rssbus.RSBException;

/**
 * Checks of a service's REST table before its request is sent.
 */
public class RestErrors {
  /**
   * A table that lists what a shared link gives (shareditems) is read only with the link: called
   * when none was given, it refuses.
   */
  public static void validateTable(String table) throws RSBException {
    throw ExceptionFactory.create("500", "The table [{0}] can only be read with a shared link: set the sharedlink input.", table);
  }
}
