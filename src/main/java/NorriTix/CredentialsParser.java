package NorriTix;

/**
 * <p>
 * Splits the credentials into its components.
 * </p>
 */
final class CredentialsParser {

  private Endpoint endpoint;
  private final AlterParser source;

  public CredentialsParser(final AlterParser source) {
    this.source = source;
  }

  public void parse() throws Exception {
    final String[] parts = ParameterCheck.splitParts(source);
    // NOTE: The second part may be missing.
    if (null == parts[1]) {
      // When the second part is missing, parts[2] moves to the first argument and "*" fills the
      // second.
      endpoint = new Endpoint(parts[2], "*");
    }
    else {
      endpoint = new Endpoint(parts[1], parts[2]);
    }
  }

  public Endpoint getEndpoint() {
    return endpoint;
  }
}
