package NorriTix;

/**
 * An authenticated cipher over ChaCha20; authenticated, it is SSH's chacha20-poly1305 form, whose
 * MAC covers the associated data (the packet's encrypted length) and the cipher text as they are.
 */
public abstract class ChachaCipher extends AeadCipher {
  protected boolean authenticated;

  public void setAuthenticated(boolean authenticated) {
    this.authenticated = authenticated;
  }
}
