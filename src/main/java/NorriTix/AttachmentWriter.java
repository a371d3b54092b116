package NorriTix;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import rssbus.RSBException;

/**
 * Checks of what a store's client receives.
 */
public class AttachmentWriter {
  private AttachmentWriter() {
  }

  /**
   * Whether the server certificate (DER bytes) is the one the SSLServerCert setting accepts: "*"
   * accepts any; otherwise a PEM certificate or public key, a certificate file or a thumbprint.
   * An empty setting accepts none beyond those the platform trusts.
   */
  public static boolean verifyServerCert(String sslCert, String logFile, byte[] cert, boolean strict) throws RSBException {
    if (StringUtils.isNullOrEmpty(sslCert)) {
      return false;
    }
    if (sslCert.trim().equals("*")) {
      return true;
    }
    try {
      X509Certificate x = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
      boolean ok = HttpSession.isAccepted(sslCert, x);
      if (!ok && !StringUtils.isNullOrEmpty(logFile)) {
        LogWriter.writeMessage(logFile, 1, 0, "The server certificate " + x.getSubjectX500Principal().getName() + " is not the one SSLServerCert accepts.");
      }
      return ok;
    } catch (java.security.cert.CertificateException ex) {
      throw new RSBException("500", "The server certificate could not be read: " + StringUtils.describe(ex), ex);
    }
  }

  /**
   * Writes a chunk of a download to the file the input localfile names: the first chunk
   * (started false) makes the file, later ones append. Returns true once the file is started.
   */
  public static boolean write(rssbus.RSBContext context, byte[] data, boolean started) throws RSBException {
    String file = context.getInput("localfile");
    if (StringUtils.isNullOrEmpty(file)) {
      return started;
    }
    try (java.io.FileOutputStream out = new java.io.FileOutputStream(file, started)) {
      out.write(data);
    } catch (java.io.IOException ex) {
      throw new RSBException("500", "The file " + file + " could not be written: " + StringUtils.describe(ex), ex);
    }
    return true;
  }
}
