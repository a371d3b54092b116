package NorriTix;

/**
 * A Microsoft identity authentication method URI (a claim's value) and the SAML authentication
 * method URI it stands for.
 */
class AuthMethodMapping {
  final String claimUri;
  final String samlUri;

  AuthMethodMapping(String claimUri, String samlUri) {
    this.claimUri = claimUri;
    this.samlUri = samlUri;
  }
}
