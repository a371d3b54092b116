/*
 * Two-method contract: checkOnce runs one check and returns a boolean, and isReady reports a
 * state.
 */
package NorriTix;

public abstract interface ResultChecker
{
  public abstract boolean checkOnce()
    throws Exception;

  public abstract boolean isReady();
}
