/*
 * Digest with a 256-bit output built on LongDigestBase. The constructor sets the length and loads
 * the starting state through reset, and clone copies the running state into a new instance.
 */
package NorriTix;

public class Hasher extends LongDigestBase {
  public Hasher() {
    this.digestLength = 256;
    try
    {
      // Any exception thrown by reset is discarded here.
      reset();
    }
    catch (Exception e) {}
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    Hasher t = new Hasher();
    copyStateTo(t);
    return t;
  }

  // Initial hash values for SHA-512/256.
  @Override
  public void reset()
  {
    super.reset();

    this.state[0] = 2463787394917988140L;
    this.state[1] = -6965556091613846334L;
    this.state[2] = 2563595384472711505L;
    this.state[3] = -7622211418569250115L;
    this.state[4] = -7626776825740460061L;
    this.state[5] = -4729309413028513390L;
    this.state[6] = 3098927326965381290L;
    this.state[7] = 1060366662362279074L;
  }
}
