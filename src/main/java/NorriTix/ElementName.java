package NorriTix;

/**
 * The name of an element or attribute: as written (prefix:local), its prefix, local part and
 * namespace URI.
 */
class ElementName {
  final String qualifiedName;
  final String prefix;
  final String localName;
  final String namespaceUri;

  ElementName(String qualifiedName, String prefix, String localName, String namespaceUri) {
    this.qualifiedName = qualifiedName;
    this.prefix = prefix;
    this.localName = localName;
    this.namespaceUri = namespaceUri;
  }
}
