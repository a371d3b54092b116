package NorriTix;

import java.util.Base64;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The digest of one signature reference: the document's text is fed in pieces (addEnvelope);
 * when it is finished the referenced element ("/" the root, "@ID=value" the element whose ID
 * attribute is value, "#value" the element of that ID, or a path) is canonicalized by the
 * reference's transforms, enveloped Signature elements left out when asked, and digested; the
 * result is the digest in base64, empty when the element is not in the document.
 */
class SignatureWriter {
  private DocumentOutput output;
  private long entryCount;
  private String digestAlgorithm = "SHA1";
  private final StringBuilder content = new StringBuilder();
  private String target;
  private String canonicalization;
  private String prefixList = "";
  private boolean excludeSignature;
  private String result = "";

  public void reset() {
    output = null;
    entryCount = 0;
    digestAlgorithm = "SHA1";
    content.setLength(0);
    target = null;
    canonicalization = null;
    prefixList = "";
    excludeSignature = false;
    result = "";
  }

  public void setOutput(DocumentOutput output) {
    this.output = output;
  }

  public void setEntryCount(long count) {
    entryCount = count;
  }

  public long getEntryCount() {
    return entryCount;
  }

  public void setDigestAlgorithm(String name) {
    digestAlgorithm = name;
  }

  public void splitInto(String text, String separator, NamespaceList out) {
    SignatureBase.splitTransforms(text, separator, out);
  }

  public void splitAllInto(String text, String separator, NamespaceList out) {
    SignatureBase.splitPrefixLists(text, separator, out);
  }

  /**
   * The first canonicalization added is the one applied (an exclusive one with its prefix list
   * unless told to ignore it); a transform's element locator names the element when none is yet.
   */
  public void addTransform(String name, String element, boolean ignoreInclusivePrefixes, boolean defaultNamespace, String prefixes) {
    if (canonicalization == null && name.toUpperCase().contains("C14N")) {
      canonicalization = name;
      prefixList = ignoreInclusivePrefixes || prefixes == null ? "" : prefixes;
    }
    if (target == null && !StringUtils.isNullOrEmpty(element)) {
      target = element;
    }
  }

  /**
   * Kind 0 names the element digested; kind 1 names the elements left out (the enveloped
   * Signature).
   */
  public void addReference(String name, int kind) {
    if (kind == 1) {
      excludeSignature = true;
    } else if (target == null) {
      target = name;
    }
  }

  public void addEnvelope(String text, boolean persist) {
    if (!StringUtils.isNullOrEmpty(text)) {
      content.append(text);
      entryCount++;
    }
    if (persist && entryCount > 0) {
      result = digest();
    }
  }

  public String getResult() {
    return result;
  }

  private String digest() {
    XPathContext xc = new XPathContext(null, null);
    xc.setIgnorePrefixes(true);
    xc.load(content.toString());
    Element element = find(xc, target);
    if (element == null) {
      return "";
    }
    if (excludeSignature) {
      NodeList sigs = element.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
      for (int i = sigs.getLength() - 1; i >= 0; i--) {
        sigs.item(i).getParentNode().removeChild(sigs.item(i));
      }
    }
    byte[] canonical = SignatureBase.canonicalize(element, canonicalization == null ? "C14N" : canonicalization, prefixList);
    if (output != null) {
      output.write(canonical);
    }
    try {
      return Base64.getEncoder().encodeToString(MessageDigester.digest(SignatureBase.lookup(SignatureBase.DIGESTS, digestAlgorithm, 1, 0), canonical));
    } catch (OperationException ex) {
      throw new ArchiveException(603, "Digest algorithm " + digestAlgorithm + ": " + ex.getMessage());
    }
  }

  private static Element find(XPathContext xc, String locator) {
    if (StringUtils.isNullOrEmpty(locator) || locator.equals("/")) {
      return xc.getDocument().getDocumentElement();
    }
    if (locator.startsWith("#") || locator.startsWith("@") && locator.contains("=")) {
      // "#value": a same-document reference, to the element whose ID attribute (ID, Id or
      // AssertionID) is value
      String[] names = locator.startsWith("#") ? new String[] { "ID", "Id", "AssertionID" } : new String[] { locator.substring(1, locator.indexOf('=')) };
      String value = locator.substring(locator.startsWith("#") ? 1 : locator.indexOf('=') + 1);
      NodeList all = xc.getDocument().getElementsByTagName("*");
      for (int i = 0; i < all.getLength(); i++) {
        Element e = (Element) all.item(i);
        for (String name : names) {
          if (e.hasAttribute(name) && e.getAttribute(name).equals(value)) {
            return e;
          }
        }
      }
      return null;
    }
    return xc.find(locator);
  }
}
