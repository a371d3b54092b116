package NorriTix;

/**
 * A name and its value, as a header parameter (name=value) is split.
 */
class HeaderPair {
  String name = "";
  String value = "";

  public String getValue() {
    return value;
  }
}
