package NorriTix;

/**
 * A namespace URI bound to a prefix ("" for the default namespace), and whether its declaration
 * has been written.
 */
class NamespaceBinding {
  private final String namespaceUri;
  private final String prefix;
  private boolean declared = false;

  public NamespaceBinding(String namespaceUri, String prefix) {
    this.namespaceUri = namespaceUri == null ? "" : namespaceUri;
    this.prefix = prefix == null ? "" : prefix;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getNamespaceUri() {
    return namespaceUri;
  }

  /**
   * Whether the prefix is bound to this URI; null stands for no namespace, as "" does.
   */
  public boolean hasNamespaceUri(String uri) {
    return namespaceUri.equals(uri == null ? "" : uri);
  }

  public boolean isDeclared() {
    return declared;
  }

  public void setDeclared(boolean declared) {
    this.declared = declared;
  }
}
