package NorriTix;

/**
 * The attribute the metadata item of an STS request carries: the answer is read as XML
 * (GetSessionTokenResponse), so the request asks for XML.
 */
class ItemConstants {
  static final String ATTRIBUTE_NAME = HttpConnectionProperties.ACCEPT;
  static final String ATTRIBUTE_VALUE = "application/xml";
}
