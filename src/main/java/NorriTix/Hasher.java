package NorriTix;

public class Hasher extends HashBase {
  public Hasher() {
    // Digest size must be set before reset, which the base class may read.
    this.digestBits = 256;
    try
    {
      // A reset failure here is swallowed, so construction never throws.
      reset();
    }
    catch (Exception e) {}
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // The copy starts from a fresh instance and then takes over this one's state.
    Hasher t = new Hasher();
    copyStateTo(t);
    return t;
  }

  // Initial hash values for SHA-512/256.
  @Override
  public void reset() throws CipherException
  {
    super.reset();

    this.hashState[0] = 2463787394917988140L;
    this.hashState[1] = -6965556091613846334L;
    this.hashState[2] = 2563595384472711505L;
    this.hashState[3] = -7622211418569250115L;
    this.hashState[4] = -7626776825740460061L;
    this.hashState[5] = -4729309413028513390L;
    this.hashState[6] = 3098927326965381290L;
    this.hashState[7] = 1060366662362279074L;
  }
}
