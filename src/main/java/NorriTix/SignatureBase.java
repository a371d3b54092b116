package NorriTix;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Node;

/**
 * Base of XML signature parts: reads of the signature's XML through an XPathContext, the short
 * names of the algorithms and their URIs, text helpers, and canonicalization.
 */
abstract class SignatureBase {
  private static final Logger LOG = Logger.getLogger("NorriTix.XmlSignature");

  /**
   * Canonicalization and transform names and URIs.
   */
  static final String[][] TRANSFORMS = {
      { "C14N", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315" },
      { "C14N_COMMENTS", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments" },
      { "EXC_C14N", "http://www.w3.org/2001/10/xml-exc-c14n#" },
      { "EXC_C14N_COMMENTS", "http://www.w3.org/2001/10/xml-exc-c14n#WithComments" },
      { "C14N11", "http://www.w3.org/2006/12/xml-c14n11" },
      { "C14N11_COMMENTS", "http://www.w3.org/2006/12/xml-c14n11#WithComments" },
      { "ENVELOPED", "http://www.w3.org/2000/09/xmldsig#enveloped-signature" },
      { "BASE64", "http://www.w3.org/2000/09/xmldsig#base64" } };

  /**
   * Digest names and URIs; the names are those MessageDigester knows.
   */
  static final String[][] DIGESTS = {
      { "SHA1", "http://www.w3.org/2000/09/xmldsig#sha1" },
      { "SHA224", "http://www.w3.org/2001/04/xmldsig-more#sha224" },
      { "SHA256", "http://www.w3.org/2001/04/xmlenc#sha256" },
      { "SHA384", "http://www.w3.org/2001/04/xmldsig-more#sha384" },
      { "SHA512", "http://www.w3.org/2001/04/xmlenc#sha512" },
      { "MD5", "http://www.w3.org/2001/04/xmldsig-more#md5" },
      { "RIPEMD160", "http://www.w3.org/2001/04/xmlenc#ripemd160" } };

  /**
   * Signature method names, URIs and the names Signature or Mac knows them by. DSA and ECDSA
   * signature values are r and s side by side, as XML-DSig writes them.
   */
  static final String[][] SIGNATURES = {
      { "RSA-SHA1", "http://www.w3.org/2000/09/xmldsig#rsa-sha1", "SHA1withRSA" },
      { "RSA-SHA256", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "SHA256withRSA" },
      { "RSA-SHA384", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", "SHA384withRSA" },
      { "RSA-SHA512", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "SHA512withRSA" },
      { "RSA-PSS-SHA256", "http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1", "RSASSA-PSS" },
      { "DSA-SHA1", "http://www.w3.org/2000/09/xmldsig#dsa-sha1", "SHA1withDSAinP1363Format" },
      { "DSA-SHA256", "http://www.w3.org/2009/xmldsig11#dsa-sha256", "SHA256withDSAinP1363Format" },
      { "ECDSA-SHA1", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1", "SHA1withECDSAinP1363Format" },
      { "ECDSA-SHA256", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", "SHA256withECDSAinP1363Format" },
      { "ECDSA-SHA384", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384", "SHA384withECDSAinP1363Format" },
      { "ECDSA-SHA512", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", "SHA512withECDSAinP1363Format" },
      { "HMAC-SHA1", "http://www.w3.org/2000/09/xmldsig#hmac-sha1", "HmacSHA1" },
      { "HMAC-SHA256", "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256", "HmacSHA256" } };

  static {
    org.apache.xml.security.Init.init();
  }

  public abstract void reset();

  protected void log(String text) {
    LOG.fine(text);
  }

  protected void readAttribute(XPathContext xc, String path, String name, StringBuilderWrapper out) {
    String value = xc.getAttribute(path, name);
    if (value != null) {
      out.set(value);
    }
  }

  protected void readText(XPathContext xc, String path, StringBuilderWrapper out) {
    String value = xc.getText(path);
    if (value != null) {
      out.set(value.trim());
    }
  }

  protected static String concat(String a, String b) {
    return (a == null ? "" : a) + (b == null ? "" : b);
  }

  protected static String format(String pattern, String arg) {
    return pattern.replace("{0}", arg == null ? "" : arg);
  }

  protected static String formatArgs(String pattern, String first, String second) {
    return format(pattern, first).replace("{1}", second == null ? "" : second);
  }

  protected static String formatNumber(String pattern, int n) {
    return format(pattern, String.valueOf(n));
  }

  /**
   * Equal in any case; null counts as empty.
   */
  public static boolean textEquals(String a, String b) {
    return (a == null ? "" : a).equalsIgnoreCase(b == null ? "" : b);
  }

  public static int length(String text) {
    return text == null ? 0 : text.length();
  }

  /**
   * The column of the name (0) or URI (1) that matches value, in any case; value itself when
   * none does.
   */
  static String lookup(String[][] table, String value, int from, int to) {
    for (String[] row : table) {
      if (row[from].equalsIgnoreCase(value == null ? "" : value.trim())) {
        return row[to];
      }
    }
    return value;
  }

  protected void parseCanonicalizationMethod(String value, StringBuilderWrapper out) {
    out.set(lookup(TRANSFORMS, value, 1, 0));
  }

  protected void canonicalizationMethodUri(String name, StringBuilderWrapper out) {
    out.set(lookup(TRANSFORMS, name, 0, 1));
  }

  protected void parseTransform(String value, StringBuilderWrapper out) {
    out.set(lookup(TRANSFORMS, value, 1, 0));
  }

  protected void transformUri(String name, StringBuilderWrapper out) {
    out.set(lookup(TRANSFORMS, name, 0, 1));
  }

  protected void parseSignatureMethod(String value, StringBuilderWrapper out) {
    out.set(lookup(SIGNATURES, value, 1, 0));
  }

  protected void signatureMethodUri(String name, StringBuilderWrapper out) {
    out.set(lookup(SIGNATURES, name, 0, 1));
  }

  protected void parseDigestMethod(String value, StringBuilderWrapper out) {
    out.set(lookup(DIGESTS, value, 1, 0));
  }

  protected void digestMethodUri(String name, StringBuilderWrapper out) {
    out.set(lookup(DIGESTS, name, 0, 1));
  }

  /**
   * The non-empty entries of the list, trimmed.
   */
  protected static void splitTransforms(String text, String separator, NamespaceList out) {
    out.clear();
    for (String part : (text == null ? "" : text).split(java.util.regex.Pattern.quote(separator))) {
      if (!part.trim().isEmpty()) {
        out.add(part.trim());
      }
    }
  }

  /**
   * Every entry of the list, empty ones included, so that entry i stays beside transform i.
   */
  protected static void splitPrefixLists(String text, String separator, NamespaceList out) {
    out.clear();
    for (String part : (text == null ? "" : text).split(java.util.regex.Pattern.quote(separator), -1)) {
      out.add(part);
    }
  }

  /**
   * The canonical form of the node and what it holds, by the canonicalization named (C14N,
   * EXC_C14N, ... or its URI); exclusive forms take the prefixes given (space separated) as
   * inclusive namespaces.
   */
  static byte[] canonicalize(Node node, String method, String prefixes) {
    try {
      Canonicalizer c = Canonicalizer.getInstance(lookup(TRANSFORMS, method, 0, 1));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      if (prefixes != null && !prefixes.trim().isEmpty() && method.toUpperCase().contains("EXC")) {
        c.canonicalizeSubtree(node, prefixes.trim(), out);
      } else {
        c.canonicalizeSubtree(node, out);
      }
      return out.toByteArray();
    } catch (Exception ex) {
      throw new ArchiveException(603, "Could not canonicalize the XML by " + method + ": " + StringUtils.describe(ex));
    }
  }
}
