package NorriTix;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.util.OpenSSHPrivateKeyUtil;
import org.bouncycastle.crypto.util.OpenSSHPublicKeyUtil;
import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;

import rssbus.RSBException;

/**
 * Loads a certificate and its private key from the stores the *CertType settings name (SSLClientCert,
 * OAuthJWTCert, SSHClientCert): PFX (PKCS#12) and JKS files or blobs, PEM files or blobs holding
 * certificates and a private key (PKCS#8, encrypted PKCS#8, PKCS#1 RSA, SEC1 EC, OpenSSL DSA, with
 * or without OpenSSL's Proc-Type encryption; OpenSSH private keys without a passphrase), and public keys
 * (PEM, and OpenSSH's one-line form).
 */
public class CertificateBuilder {
  /**
   * The store types, numbered as StringUtils.parseCertStoreType numbers them.
   */
  public static final String[] TYPES = { "USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB", "PEMKEY_FILE",
      "PEMKEY_BLOB", "PUBLIC_KEY_FILE", "PUBLIC_KEY_BLOB", "SSHPUBLIC_KEY_BLOB", "P7BFILE", "P7BBLOB", "SSHPUBLIC_KEY_FILE",
      "PPKFILE", "PPKBLOB", "XMLFILE", "XMLBLOB" };

  private static final Pattern PEM = Pattern.compile("-----BEGIN ([A-Z0-9 ]+)-----(.*?)-----END \\1-----", Pattern.DOTALL);

  private PrivateKey privateKey;
  private PublicKey publicKey;
  private final List<X509Certificate> chain = new ArrayList<>();

  /**
   * Loads the store of the given type: a file path for the *FILE types, the content itself (PEM
   * text, or base64 for binary stores) for the *BLOB types. Of a store with several entries the
   * first whose subject matches is taken ("*" or empty: the first with a private key).
   */
  public void load(int type, String store, String password, String subject) throws RSBException {
    String name = type >= 0 && type < TYPES.length ? TYPES[type] : String.valueOf(type);
    char[] pw = (password == null ? "" : password).toCharArray();
    try {
      boolean blob = name.endsWith("BLOB");
      // USER and MACHINE name the system's certificate stores, which this platform has not: their
      // value is read as a PKCS#12 file
      boolean keyStore = name.startsWith("PFX") || name.startsWith("JKS") || name.equals("USER") || name.equals("MACHINE");
      if (!keyStore && !name.startsWith("PEMKEY") && !name.startsWith("PUBLIC_KEY") && !name.startsWith("SSHPUBLIC_KEY") && !name.startsWith("P7B")) {
        throw new RSBException("280", "Certificate store type " + name + " is not supported.");
      }
      byte[] data = blob ? null : Files.readAllBytes(new File(store).toPath());
      if (keyStore) {
        KeyStore ks = KeyStore.getInstance(name.startsWith("JKS") ? "JKS" : "PKCS12");
        ks.load(new ByteArrayInputStream(blob ? Base64.getMimeDecoder().decode(store) : data), pw);
        readStore(ks, pw, subject);
      } else {
        readPem(blob ? store : new String(data, StandardCharsets.ISO_8859_1), pw);
      }
    } catch (RSBException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RSBException("280", "Could not load the certificate " + (name.endsWith("BLOB") ? "blob" : store) + ": " + StringUtils.describe(ex), ex);
    }
    if (privateKey == null && publicKey == null && chain.isEmpty()) {
      throw new RSBException("280", "No certificate or key matching the subject " + subject + " was found.");
    }
  }

  private void readStore(KeyStore ks, char[] pw, String subject) throws Exception {
    boolean any = StringUtils.isNullOrEmpty(subject) || subject.equals("*");
    for (int pass = 0; pass < 2 && privateKey == null; pass++) {
      for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
        String alias = e.nextElement();
        Certificate cert = ks.getCertificate(alias);
        if (!any && !(cert instanceof X509Certificate && subjectMatches((X509Certificate) cert, subject))) {
          continue;
        }
        if (ks.isKeyEntry(alias)) {
          Key key = ks.getKey(alias, pw);
          if (key instanceof PrivateKey) {
            privateKey = (PrivateKey) key;
          }
        } else if (pass == 0) {
          continue;
        }
        for (Certificate c : ks.getCertificateChain(alias) != null ? ks.getCertificateChain(alias) : new Certificate[] { cert }) {
          chain.add((X509Certificate) c);
        }
        publicKey = cert != null ? cert.getPublicKey() : null;
        return;
      }
    }
  }

  /**
   * The subject matches when it is the certificate's whole subject name, or one of its parts
   * (CN=name) or the common name alone, in any case.
   */
  private static boolean subjectMatches(X509Certificate cert, String subject) {
    String dn = cert.getSubjectX500Principal().getName();
    for (String part : dn.split(",")) {
      if (part.trim().equalsIgnoreCase(subject.trim()) || part.trim().equalsIgnoreCase("CN=" + subject.trim())) {
        return true;
      }
    }
    return dn.equalsIgnoreCase(subject.replace(", ", ","));
  }

  private void readPem(String text, char[] pw) throws Exception {
    Matcher m = PEM.matcher(text);
    boolean found = false;
    while (m.find()) {
      found = true;
      String label = m.group(1);
      String body = m.group(2);
      String headers = "";
      int blank = body.indexOf("\n\n") >= 0 ? body.indexOf("\n\n") : body.indexOf("\r\n\r\n");
      if (body.contains("Proc-Type:") && blank >= 0) {
        headers = body.substring(0, blank);
        body = body.substring(blank);
      }
      byte[] der = Base64.getMimeDecoder().decode(body.trim());
      if (label.equals("CERTIFICATE") || label.equals("X509 CERTIFICATE")) {
        chain.add(toCertificate(X509Cert.of(der)));
      } else if (label.equals("PKCS7")) {
        readBundle(der);
      } else if (label.equals("PUBLIC KEY")) {
        publicKey = toPublicKey(new X509EncodedKeySpec(der));
      } else if (label.equals("OPENSSH PRIVATE KEY")) {
        privateKey = toPrivateKey(PrivateKeyInfoFactory.createPrivateKeyInfo(OpenSSHPrivateKeyUtil.parsePrivateKeyBlob(der)).getEncoded());
      } else if (label.equals("ENCRYPTED PRIVATE KEY")) {
        privateKey = toPrivateKey(decrypt(der, pw));
      } else if (label.endsWith("PRIVATE KEY")) {
        if (headers.contains("ENCRYPTED")) {
          der = decryptLegacy(headers, der, pw);
        }
        privateKey = toPrivateKey(toPkcs8(label, der));
      }
    }
    Matcher ssh = Pattern.compile("(ssh-[a-z0-9]+|ecdsa-sha2-nistp\\d+) ([A-Za-z0-9+/=]+)").matcher(text);
    if (!found && ssh.find()) {
      // an OpenSSH public key line: type, base64 blob, comment
      byte[] blob = Base64.getDecoder().decode(ssh.group(2));
      publicKey = toPublicKey(new X509EncodedKeySpec(SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(OpenSSHPublicKeyUtil.parsePublicKey(blob)).getEncoded()));
      return;
    }
    if (!found) {
      // DER (a blob's in base64): a certificate or a PKCS#7 bundle of them
      byte[] der = text.matches("[A-Za-z0-9+/=\\s]+") ? Base64.getMimeDecoder().decode(text) : text.getBytes(StandardCharsets.ISO_8859_1);
      try {
        chain.add(toCertificate(X509Cert.of(der)));
      } catch (ArchiveException notOne) {
        try {
          readBundle(der);
        } catch (ArchiveException ex) {
          throw new RSBException("280", "The content holds no certificate or key.");
        }
      }
    }
    if (publicKey == null && !chain.isEmpty()) {
      publicKey = chain.get(0).getPublicKey();
    }
  }

  /**
   * The certificates of a PKCS#7 bundle as Pkcs7Loader orders them, the first one's chain, from
   * the end entity to the topmost issuer.
   */
  private void readBundle(byte[] der) throws Exception {
    Pkcs7Loader bundle = new Pkcs7Loader();
    bundle.load(der);
    for (int i = bundle.certificates.size() - 1; i >= 0; i--) {
      chain.add(toCertificate((X509Cert) bundle.certificates.get(i)));
    }
  }

  /**
   * The JDK's form of a certificate read, which key managers take.
   */
  private static X509Certificate toCertificate(X509Cert cert) throws Exception {
    return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert.encoded));
  }

  /**
   * PKCS#8 of a PKCS#1 RSA key, a SEC1 EC key or an OpenSSL DSA key (version, p, q, g, y, x), read
   * and written through the ASN.1 classes.
   */
  private static byte[] toPkcs8(String label, byte[] der) throws Exception {
    if (label.startsWith("RSA")) {
      return privateKeyInfo("1.2.840.113549.1.1.1", new byte[] { 5, 0 }, der);
    } else if (label.startsWith("EC")) {
      // ECPrivateKey: version, the key, [0] the curve's parameters, [1] the public key
      for (Asn1Object e : elements(der)) {
        if (e.decodedTag == 0xA0) {
          return privateKeyInfo("1.2.840.10045.2.1", e.content, der);
        }
      }
      throw new RSBException("280", "Error decoding key: the EC key names no curve.");
    } else if (label.startsWith("DSA")) {
      List<Asn1Object> v = elements(der);
      DsaKeyData dsa = new DsaKeyData();
      dsa.prime = new java.math.BigInteger(v.get(1).content);
      dsa.subprime = new java.math.BigInteger(v.get(2).content);
      dsa.generator = new java.math.BigInteger(v.get(3).content);
      dsa.publicValue = new java.math.BigInteger(v.get(4).content);
      dsa.privateValue = new java.math.BigInteger(v.get(5).content);
      dsa.loadKeys(null);
      return dsa.getPrivateKey().getEncoded();
    }
    return der;
  }

  /**
   * PrivateKeyInfo: version 0, the algorithm (its OID and parameters) and the key.
   */
  private static byte[] privateKeyInfo(String oid, byte[] parameters, byte[] key) {
    DerWriter algorithm = new DerWriter();
    Asn1Oid id = new Asn1Oid();
    id.oid = oid;
    id.encode(algorithm);
    algorithm.write(parameters);
    algorithm.finish();
    DerWriter info = new DerWriter();
    info.writePrimitive(new byte[] { 0 }, 2);
    info.write(algorithm.toByteArray());
    info.writePrimitive(key, 4);
    info.finish();
    return info.toByteArray();
  }

  /**
   * The elements of a DER SEQUENCE, each with its tag and content.
   */
  private static List<Asn1Object> elements(byte[] der) throws RSBException {
    Asn1Collection sequence = new Asn1Collection();
    sequence.parse(der, 0);
    if (!sequence.decoded) {
      throw new RSBException("280", "Error decoding key: the data is not DER.");
    }
    List<Asn1Object> list = new ArrayList<>();
    for (Object e : sequence.elements) {
      list.add((Asn1Object) e);
    }
    return list;
  }

  /**
   * The elements of the SEQUENCE that is the element.
   */
  private static List<Asn1Object> elements(Asn1Object sequence) throws RSBException {
    return elements(DerWriter.element(0x30, sequence.content));
  }

  private static PrivateKey toPrivateKey(byte[] pkcs8) throws Exception {
    PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(pkcs8);
    for (String alg : new String[] { "RSA", "EC", "DSA", "RSASSA-PSS", "Ed25519", "Ed448" }) {
      try {
        return KeyFactory.getInstance(alg).generatePrivate(spec);
      } catch (Exception ex) {
        // another algorithm
      }
    }
    throw new RSBException("280", "Error decoding key: the private key's algorithm is not supported.");
  }

  private static PublicKey toPublicKey(X509EncodedKeySpec spec) throws Exception {
    for (String alg : new String[] { "RSA", "EC", "DSA", "RSASSA-PSS", "Ed25519", "Ed448" }) {
      try {
        return KeyFactory.getInstance(alg).generatePublic(spec);
      } catch (Exception ex) {
        // another algorithm
      }
    }
    throw new RSBException("280", "Error decoding key: the public key's algorithm is not supported.");
  }

  /**
   * Decrypts encrypted PKCS#8 with the password: PBES2 (PBKDF2 with an HMAC-SHA PRF, then AES or
   * triple DES in CBC mode), as OpenSSL writes it, or a PBES1 scheme the JDK knows.
   */
  private static byte[] decrypt(byte[] der, char[] pw) throws Exception {
    // EncryptedPrivateKeyInfo: the algorithm (PBES2: the key derivation and the cipher), the data
    List<Asn1Object> info = elements(der);
    List<Asn1Object> alg = elements(info.get(0));
    try {
      if (!Asn1Oid.toString(alg.get(0).content).equals("1.2.840.113549.1.5.13")) {
        EncryptedPrivateKeyInfo jdk = new EncryptedPrivateKeyInfo(der);
        Cipher cipher = Cipher.getInstance(jdk.getAlgName());
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(jdk.getAlgName()).generateSecret(new PBEKeySpec(pw)), jdk.getAlgParameters());
        return jdk.getKeySpec(cipher).getEncoded();
      }
      List<Asn1Object> pbes2 = elements(alg.get(1));
      // PBKDF2's parameters: salt, iterations, the key length and the PRF (HMAC-SHA1) when given
      List<Asn1Object> kdf = elements(elements(pbes2.get(0)).get(1));
      List<Asn1Object> scheme = elements(pbes2.get(1));
      String prf = "1.2.840.113549.2.7";
      Integer keyLength = null;
      for (Asn1Object e : kdf.subList(2, kdf.size())) {
        if (e.decodedTag == 2) {
          keyLength = new java.math.BigInteger(e.content).intValue();
        } else if (e.decodedTag == 0x30) {
          prf = Asn1Oid.toString(elements(e).get(0).content);
        }
      }
      String hmac = prf.equals("1.2.840.113549.2.7") ? "SHA1" : prf.equals("1.2.840.113549.2.8") ? "SHA224"
          : prf.equals("1.2.840.113549.2.10") ? "SHA384" : prf.equals("1.2.840.113549.2.11") ? "SHA512" : "SHA256";
      String enc = Asn1Oid.toString(scheme.get(0).content);
      String transform = enc.startsWith("2.16.840.1.101.3.4.1.") ? "AES" : enc.equals("1.3.14.3.2.7") ? "DES" : "DESede";
      int keyLen = transform.equals("AES") ? 16 + 8 * (Integer.parseInt(enc.substring(21)) / 20) : transform.equals("DES") ? 8 : 24;
      if (keyLength != null) {
        keyLen = keyLength;
      }
      byte[] iv = scheme.get(1).content;
      byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmac" + hmac).generateSecret(new PBEKeySpec(pw, kdf.get(0).content, new java.math.BigInteger(kdf.get(1).content).intValue(), keyLen * 8)).getEncoded();
      Cipher cipher = Cipher.getInstance(transform + "/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, transform), new IvParameterSpec(iv));
      return cipher.doFinal(info.get(1).content);
    } catch (java.security.GeneralSecurityException ex) {
      throw new RSBException("280", "Error decoding key: password was incorrect.");
    }
  }

  /**
   * OpenSSL's Proc-Type encryption: DEK-Info names the cipher and IV; the key is MD5 over the
   * password and the IV's first 8 bytes, repeated until long enough.
   */
  private static byte[] decryptLegacy(String headers, byte[] der, char[] pw) throws Exception {
    Matcher m = Pattern.compile("DEK-Info:\\s*([A-Za-z0-9-]+),([0-9A-Fa-f]+)").matcher(headers);
    if (!m.find()) {
      throw new RSBException("280", "Error decoding key: no DEK-Info.");
    }
    String name = m.group(1).toUpperCase();
    byte[] iv = hex(m.group(2));
    String transform;
    int keyLen;
    if (name.startsWith("AES-")) {
      keyLen = Integer.parseInt(name.substring(4, 7)) / 8;
      transform = "AES";
    } else if (name.equals("DES-EDE3-CBC")) {
      keyLen = 24;
      transform = "DESede";
    } else if (name.equals("DES-CBC")) {
      keyLen = 8;
      transform = "DES";
    } else {
      throw new RSBException("280", "Error decoding key: cipher " + name + " is not supported.");
    }
    byte[] pass = new String(pw).getBytes(StandardCharsets.UTF_8);
    java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
    byte[] key = new byte[keyLen];
    byte[] prev = new byte[0];
    for (int done = 0; done < keyLen;) {
      md5.update(prev);
      md5.update(pass);
      md5.update(iv, 0, 8);
      prev = md5.digest();
      int n = Math.min(prev.length, keyLen - done);
      System.arraycopy(prev, 0, key, done, n);
      done += n;
    }
    try {
      Cipher cipher = Cipher.getInstance(transform + "/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, transform), new IvParameterSpec(iv));
      return cipher.doFinal(der);
    } catch (java.security.GeneralSecurityException ex) {
      throw new RSBException("280", "Error decoding key: password was incorrect.");
    }
  }

  private static byte[] hex(String text) {
    byte[] out = new byte[text.length() / 2];
    for (int i = 0; i < out.length; i++) {
      out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
    }
    return out;
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  public PublicKey getPublicKey() {
    return publicKey;
  }

  public X509Certificate[] getCertificateChain() {
    return chain.toArray(new X509Certificate[0]);
  }

  /**
   * The encoding the certificate is handed out in; its bytes are always the DER encoding
   * (OAuthFlow.certificateBytes), so the value changes nothing.
   */
  public void setFormat(int format) {
  }

  /**
   * load(type, store, password, subject) with a configuration setting ("UseInternalSecurityAPI=true"):
   * the builder always reads stores through Java's own security API, so the setting changes
   * nothing.
   */
  public void load(int type, String store, String password, String subject, String config) throws RSBException {
    load(type, store, password, subject);
  }

  /**
   * A PKCS#12 store in memory holding the loaded key and chain under the alias "cert", as key
   * managers take it.
   */
  public KeyStore toKeyStore(char[] password) throws RSBException {
    try {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(null, null);
      if (privateKey != null && chain.isEmpty()) {
        throw new RSBException("280", "The store holds a private key but no certificate for it.");
      } else if (privateKey != null) {
        ks.setKeyEntry("cert", privateKey, password, getCertificateChain());
      } else if (!chain.isEmpty()) {
        ks.setCertificateEntry("cert", chain.get(0));
      }
      return ks;
    } catch (RSBException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RSBException("280", "The certificate's key does not match a certificate: " + StringUtils.describe(ex), ex);
    }
  }
}
