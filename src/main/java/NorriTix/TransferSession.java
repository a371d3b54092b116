package NorriTix;

/**
 * The transfer a TransferEventListener forwards: whether it reports (silent) and is still active.
 */
class TransferSession {
  boolean silent;
  boolean active = true;

  public boolean isActive() {
    return active;
  }
}
