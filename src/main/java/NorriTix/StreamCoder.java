package NorriTix;

/**
 * A coder that may need the archive's password, such as the AES-256 cipher.
 */
abstract class StreamCoder extends CoderBase {
  protected String password = "";

  protected StreamCoder(long id) {
    super(id);
  }

  public void setPassword(String password) {
    this.password = password == null ? "" : password;
  }
}
