package NorriTix;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Element;

/**
 * Signs and checks the SignedInfo of an XML signature: its canonical form is signed with the
 * signing key (or the HMAC secret), and checked against the SignatureValue with the key the
 * verification listener gives, else that of KeyInfo's certificate. Failures are error 603.
 */
class ReferenceValidator {
  private PrivateKey signingKey;
  private X509Certificate certificate;
  private byte[] secret;

  public void reset() {
    signingKey = null;
    certificate = null;
    secret = null;
  }

  /**
   * The key that signs, and the certificate KeyInfo carries (may be null).
   */
  public void setSigningKey(PrivateKey key, X509Certificate certificate) {
    this.signingKey = key;
    this.certificate = certificate;
  }

  /**
   * The secret of HMAC signature methods, for signing and checking.
   */
  public void setSecret(byte[] secret) {
    this.secret = secret;
  }

  /**
   * KeyInfo with the certificate, once the signature value is there.
   */
  public void writeKeyInfo(StringBuilderWrapper out, boolean hasValue) {
    out.clear();
    if (hasValue && certificate != null) {
      try {
        out.set("<ds:KeyInfo><ds:X509Data><ds:X509Certificate>" + Base64.getEncoder().encodeToString(certificate.getEncoded())
            + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo>");
      } catch (java.security.cert.CertificateEncodingException ex) {
        throw new ArchiveException(603, "The certificate could not be encoded.");
      }
    }
  }

  /**
   * Builds the signature's XML, signs its SignedInfo and builds it again with the value.
   */
  public void sign(XmlSignature signature) {
    signature.signatureValue.clear();
    signature.buildSignature();
    XPathContext xc = new XPathContext(null, null);
    xc.setIgnorePrefixes(true);
    xc.load(signature.signedInfo.getValue());
    byte[] canonical = SignatureBase.canonicalize(xc.find("/Signature/SignedInfo"), signature.canonicalizationMethod.getValue(), "");
    String method = signature.signatureMethod.getValue();
    try {
      byte[] value;
      if (method.toUpperCase().startsWith("HMAC")) {
        value = mac(method, secret, canonical);
      } else {
        Signature s = signer(method);
        s.initSign(signingKey);
        s.update(canonical);
        value = s.sign();
      }
      signature.signatureValue.set(Base64.getEncoder().encodeToString(value));
    } catch (Exception ex) {
      throw new ArchiveException(603, "Could not sign by " + method + ": " + StringUtils.describe(ex));
    }
    signature.buildSignature();
  }

  /**
   * Checks the SignatureValue of the signature at path in xc (loaded from xml) against the
   * canonical SignedInfo; asymmetric methods take a public key, the others the HMAC secret. The
   * references' digests of the document are checked by XmlDigestCalculator.
   */
  public void validate(BaseListener document, XPathContext xc, String xml, String path, VerificationListener vl, boolean asymmetric) {
    Element signedInfo = xc.find(path + "/SignedInfo");
    if (signedInfo == null) {
      throw new ArchiveException(603, "The signature has no SignedInfo element.");
    }
    String method = SignatureBase.lookup(SignatureBase.SIGNATURES, xc.getAttribute(path + "/SignedInfo/SignatureMethod", "Algorithm"), 1, 0);
    String c14n = xc.getAttribute(path + "/SignedInfo/CanonicalizationMethod", "Algorithm");
    String prefixes = xc.getAttribute(path + "/SignedInfo/CanonicalizationMethod/InclusiveNamespaces", "PrefixList");
    String text = xc.getText(path + "/SignatureValue");
    X509Certificate cert = null;
    try {
      String certText = xc.getText(path + "/KeyInfo/X509Data/X509Certificate");
      if (certText != null) {
        cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(certText.trim())));
      }
    } catch (Exception ex) {
      throw new ArchiveException(603, "The KeyInfo certificate could not be read: " + StringUtils.describe(ex));
    }
    Object key = vl != null ? vl.verificationKey(method, cert) : null;
    if (key == null) {
      key = asymmetric ? (cert != null ? cert.getPublicKey() : certificate != null ? certificate.getPublicKey() : null) : secret;
    }
    if (key == null || text == null) {
      throw new ArchiveException(603, key == null ? "No key to verify the signature with." : "The signature has no SignatureValue.");
    }
    byte[] canonical = SignatureBase.canonicalize(signedInfo, c14n == null ? "C14N" : c14n, prefixes);
    boolean ok;
    try {
      byte[] value = Base64.getMimeDecoder().decode(text.trim());
      if (key instanceof byte[]) {
        ok = java.security.MessageDigest.isEqual(value, mac(method, (byte[]) key, canonical));
      } else {
        Signature s = signer(method);
        s.initVerify((PublicKey) key);
        s.update(canonical);
        ok = s.verify(value);
      }
    } catch (Exception ex) {
      throw new ArchiveException(603, "Could not verify the signature by " + method + ": " + StringUtils.describe(ex));
    }
    if (!ok) {
      throw new ArchiveException(603, "The signature value does not match the signed information.");
    }
  }

  private static Signature signer(String method) throws Exception {
    Signature s = Signature.getInstance(SignatureBase.lookup(SignatureBase.SIGNATURES, method, 0, 2));
    if (method.toUpperCase().startsWith("RSA-PSS")) {
      s.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
    }
    return s;
  }

  private static byte[] mac(String method, byte[] secret, byte[] data) throws Exception {
    String name = SignatureBase.lookup(SignatureBase.SIGNATURES, method, 0, 2);
    Mac mac = Mac.getInstance(name);
    mac.init((Key) new SecretKeySpec(secret, name));
    return mac.doFinal(data);
  }
}
