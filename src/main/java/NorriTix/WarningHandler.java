package NorriTix;

import java.util.Vector;

import rssbus.RSBException;

/**
 * What a script's frame does with the items of its run: unless suppressed, and when it collects
 * them, it gets them (the caller's header first) to report once the run ends.
 */
public abstract class WarningHandler {
  public boolean collect;

  public abstract boolean isSuppressed();

  public abstract void report(ConnectionContext context, Vector warnings) throws RSBException;
}
