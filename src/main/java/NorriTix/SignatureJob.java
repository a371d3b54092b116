package NorriTix;

import java.util.Vector;

/**
 * A signing or verifying job between a document and its signature: the signature's references
 * (XmlSignatureInfo) and the resolver of their URIs. updateReferences is run before the references
 * are digested, to set their element locators.
 */
class SignatureJob {
  protected final Object source;
  protected final Object target;
  private final Vector references = new Vector();
  private Object resolver;

  SignatureJob(Object source, Object target) {
    this.source = source;
    this.target = target;
  }

  public Vector getReferences() {
    return references;
  }

  public void setResolver(Object resolver) {
    this.resolver = resolver;
  }

  public void updateReferences(String documentId, boolean verifying) {
  }
}
