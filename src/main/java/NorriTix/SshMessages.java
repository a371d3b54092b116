package NorriTix;

/**
 * Makes SSH messages.
 */
final class SshMessages {
  private SshMessages() {
  }

  /**
   * A message of the type (its first byte).
   */
  static SshMessage create(byte type) {
    SshMessage message = new SshMessage();
    message.write(new byte[] {type});
    return message;
  }
}
