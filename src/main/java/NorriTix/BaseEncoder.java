package NorriTix;

/**
 * Base of the authentication encoders: the transfer encoding (an EncodingEngine format) their
 * challenges and responses travel in, -1 for none.
 */
public abstract class BaseEncoder {
  protected int transferEncoding = -1;
}
