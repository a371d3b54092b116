package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * An enveloped XML signature over a SAML response made and checked through XmlSignature,
 * XmlDigestCalculator and the signature's ReferenceValidator, with keys made by openssl.
 */
class XmlSignatureTest {
  static final String DOC = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"r1\">"
      + "<saml:Issuer xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">idp</saml:Issuer>"
      + "<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"a1\"><saml:Subject>alice</saml:Subject></saml:Assertion></samlp:Response>";

  /** Signs the response (the reference is its ID) and puts the signature after the Issuer. */
  static String sign(String method, CertificateBuilder cert, byte[] secret) {
    XmlSignature sig = new XmlSignature();
    sig.canonicalizationMethod.set("EXC_C14N");
    sig.signatureMethod.set(method);
    sig.references.add(new XmlSignatureInfo("/", "r1", "SHA256", "", "ENVELOPED,EXC_C14N"));
    XmlDigestCalculator digests = new XmlDigestCalculator();
    digests.setInput(DOC);
    digests.computeDigests(sig, true, false);
    if (cert != null) {
      sig.validator.setSigningKey(cert.getPrivateKey(), cert.getCertificateChain()[0]);
    }
    sig.validator.setSecret(secret);
    sig.validator.sign(sig);
    return DOC.replace("</saml:Issuer>", "</saml:Issuer>" + sig.signedInfo.getValue());
  }

  static void verify(String signed, byte[] secret) {
    XmlSignature sig = new XmlSignature();
    sig.signedInfo.set(signed.substring(signed.indexOf("<ds:Signature"), signed.indexOf("</ds:Signature>") + 15));
    sig.validator.setSecret(secret);
    XmlDigestCalculator digests = new XmlDigestCalculator();
    digests.setInput(signed);
    sig.verify(digests, null);
    digests.verifyDigests(sig, true, false);
  }

  @Test
  void signsAndVerifiesAnEnvelopedSignature() throws Exception {
    CertificateBuilder rsa = new CertificateBuilder();
    rsa.load(StringUtils.parseCertStoreType("PFXFILE"), CertificateBuilderTest.path("rsa.pfx"), "secret", "*");
    String signed = sign("RSA-SHA256", rsa, null);
    assertTrue(signed.contains("<ds:DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\">"), signed);
    assertTrue(signed.contains("<ds:X509Certificate>"), signed);
    verify(signed, null);
    ArchiveException changed = assertThrows(ArchiveException.class, () -> verify(signed.replace("alice", "alicf"), null));
    assertEquals(603, changed.getCode());
    assertTrue(changed.getMessage().startsWith("Failed to match digest value for the reference with URI \"#r1\""), changed.getMessage());
  }

  @Test
  void verifiesAReferenceToASubElementAgainstThatElement() throws Exception {
    XmlSignature sig = new XmlSignature();
    sig.signatureMethod.set("HMAC-SHA1");
    sig.references.add(new XmlSignatureInfo("@ID=a1", "a1", "SHA256", "", "ENVELOPED,EXC_C14N"));
    XmlDigestCalculator digests = new XmlDigestCalculator();
    digests.setInput(DOC);
    digests.computeDigests(sig, true, false);
    sig.validator.setSecret("shared".getBytes());
    sig.validator.sign(sig);
    String signed = DOC.replace("</saml:Subject>", "</saml:Subject>" + sig.signedInfo.getValue());
    assertTrue(signed.contains("URI=\"#a1\""), signed);
    verify(signed.replace(">idp<", ">other idp<"), "shared".getBytes());
    assertEquals(603, assertThrows(ArchiveException.class, () -> verify(signed.replace("alice", "alicf"), "shared".getBytes())).getCode());
  }

  @Test
  void signatureMethodsAndTamperedSignedInfo() throws Exception {
    String pss = sign("RSA-PSS-SHA256", CertificateBuilderTest.load("PFXFILE", CertificateBuilderTest.path("rsa.pfx"), "secret"), null);
    verify(pss, null);
    CertificateBuilder ec = CertificateBuilderTest.load("PEMKEY_BLOB", CertificateBuilderTest.read("ec1.pem", "eccert.pem"), "");
    verify(sign("ECDSA-SHA256", ec, null), null);
    CertificateBuilder dsa = CertificateBuilderTest.load("PEMKEY_BLOB", CertificateBuilderTest.read("dsa1.pem", "dsacert.pem"), "");
    verify(sign("DSA-SHA256", dsa, null), null);
    byte[] secret = "shared".getBytes();
    String hmac = sign("HMAC-SHA1", null, secret);
    verify(hmac, secret);
    assertEquals("The signature value does not match the signed information.",
        assertThrows(ArchiveException.class, () -> verify(hmac, "other".getBytes())).getMessage());
    String digest = hmac.substring(hmac.indexOf("<ds:DigestValue>") + 16, hmac.indexOf("</ds:DigestValue>"));
    String forged = hmac.replace(digest, digest.substring(1) + digest.charAt(0));
    assertEquals(603, assertThrows(ArchiveException.class, () -> verify(forged, secret)).getCode());
  }
}
