package NorriTix;

/**
 * An error of the SSH classes, with its code.
 */
class SshException extends ArchiveException {
  SshException(int code, String message) {
    super(code, message);
  }
}
