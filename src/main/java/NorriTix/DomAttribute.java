package NorriTix;

/**
 * An attribute of a DomNode: its name as written, local name, namespace URI and value.
 */
class DomAttribute {
  final String qualifiedName;
  final String localName;
  final String namespaceUri;
  final String value;

  DomAttribute(String qualifiedName, String localName, String namespaceUri, String value) {
    this.qualifiedName = qualifiedName;
    this.localName = localName;
    this.namespaceUri = namespaceUri;
    this.value = value;
  }
}
