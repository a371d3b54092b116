package NorriTix;

/**
 * The transfer a StatusReporter forwards: whether its status is reported, and its counts as text.
 */
class StatusSource {
  boolean disabled;

  public boolean isDisabled() {
    return disabled;
  }

  /**
   * The count as the status shows it: grouped in thousands.
   */
  public String toDisplayValue(long number) {
    return String.format(java.util.Locale.ROOT, "%,d", number);
  }
}
