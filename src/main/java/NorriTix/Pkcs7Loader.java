package NorriTix;

import java.util.Vector;

/**
 * Parses a PKCS7 blob, keeps its certificates ordered as a chain, and builds a signer from the
 * first one after ordering.
 */
class Pkcs7Loader {
  public Vector certificates = new Vector();
  public byte[] data = Constants.EMPTY_BYTES;
  public CertSigner signer = null;
  
  public void load(byte[] pkcs7) {
    Asn1Document asnStruct = new Asn1Document();    
    asnStruct.decode(pkcs7);
    
    // validate structure
    if (!(asnStruct.root.value instanceof SignedData))
      throw new ArchiveException(271, "Blob is not a correct PKCS7 structure.");
    SignedData sigData = (SignedData)asnStruct.root.value;        
    
    // get and order certificates    
    for (int i = 0; i < sigData.certificates.count(); i++) {
      certificates.add(sigData.certificates.get(i));
    }    
    // After ordering, index 0 holds the topmost issuer reached from the first certificate, and the
    // signer below is built from it. With no certificates the signer stays null.
    orderChain(certificates);
        
    // set internal data
    this.data = pkcs7;
    
    // initialize final signer using first certificate in the chain    
    this.signer = (certificates.size() == 0) ? null : new CertSigner( (X509Cert)certificates.get(0) ); 
  }
  
  /**
   * Walks up issuers from the first certificate and prepends each one. It then walks down from the
   * first certificate and appends children. Certificates that neither walk places are discarded
   * when the vector is refilled.
   */
  private void orderChain(Vector certChain) {
    // validation and skip if useless
    if (certChain.size() <= 1)
      return;
    
    // create ordered vector
    Vector ordered = new Vector();
    
    // add first certificate into the ordered vector
    X509Cert cert = (X509Cert)certChain.get(0);    
    // The start certificate is taken out of the pool, so a self-signed certificate cannot match
    // itself and both loops terminate.
    certChain.removeElementAt(0);
    ordered.add(cert);
    
    // iterate parents
    while (true) {
      // findAdjacent removes each match from the pool, so every loop ends once no certificate
      // links to the current one.
      X509Cert parentCert = findAdjacent(cert, certChain, true);
      if (parentCert == null)
        break;
      
      // go to next parent and prepend it to the ordered list
      cert = parentCert;
      ordered.insertElementAt(cert, 0);
    }
    
    // iterate childs  
    cert = (X509Cert)ordered.lastElement();
    while (true) {
      X509Cert childCert = findAdjacent(cert, certChain, false);
      if (childCert == null)
        break;
      
      // go to next child and append it to the ordered list
      cert = childCert;
      ordered.add(cert);
    }
    
    // empty input collection and fill with ordered values
    certChain.clear();
    for (int i = 0; i < ordered.size(); i++) {
      certChain.add(ordered.get(i));
    }
  }
  
  // retrieve: 
  //  parent certificate     if getParents is true 
  //  child certificate      if getParents is false
  // and also remove the found certificate from the certificate chain
  private X509Cert findAdjacent(X509Cert referenceCert, Vector certChain, boolean getParents) {
    // Names are compared as formatted strings. A parent's subject must equal the reference's
    // issuer, and a child's issuer must equal the reference's subject. Only the first match in the
    // pool is returned.
    String compareDN = NameFormatter.format(referenceCert.certificate.info.subject.value); 
    String compareCN = NameFormatter.format(referenceCert.certificate.info.issuer.value);
    
    // parent search
    if (getParents) {
      for (int i = 0; i < certChain.size(); i++) {
        X509Cert cert = (X509Cert)certChain.get(i);
        
        String certCN = NameFormatter.format(cert.certificate.info.subject.value);        
        if (!compareCN.equals(certCN))
          continue;
        
        // parent found!
        certChain.removeElementAt(i);
        return cert;
      }
    }
    else {
      // child search
      for (int i = 0; i < certChain.size(); i++) {
        X509Cert cert = (X509Cert)certChain.get(i);
        
        String certCN = NameFormatter.format(cert.certificate.info.issuer.value);        
        if (!compareDN.equals(certCN))
          continue;
        
        // child found!
        certChain.removeElementAt(i);
        return cert;
      }
    }
      
    return null;
  }
}
