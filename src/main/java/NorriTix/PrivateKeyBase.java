package NorriTix;

/**
 * A DSA key read from a key file (see DsaKeyData), with the name the file gives it.
 */
abstract class PrivateKeyBase extends DsaKeyData {
  protected String name = "";

  public void setName(String name) {
    this.name = name;
  }
}
