package NorriTix;

/**
 * Values the SSH classes share.
 */
final class SshConstants {
  /** The data a channel holds when none is pending. */
  static final byte[] DEFAULT_DATA = new byte[0];

  private SshConstants() {
  }
}
