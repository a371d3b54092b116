/*
 * Five export switches: the first three default on, the last two off.
 */
package NorriTix;

class OutputFlags {
  public boolean exportA = true;
  public boolean exportB = true;
  public boolean exportC = true;
  public boolean exportD = false;
  public boolean exportE = false;
}
