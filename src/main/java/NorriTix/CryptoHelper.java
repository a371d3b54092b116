package NorriTix;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import rssbus.RSBException;

/**
 * Checks the certificate a server presents against the one the connection names.
 */
public class CryptoHelper {
  /**
   * True when the configured certificate accepts the presented one (DER bytes): "*" accepts any;
   * otherwise the configured value, PEM or base64 text or a file holding it, must be the same
   * certificate. Failures are logged to the log file when one is given.
   */
  public static boolean checkCertificate(String configured, String logFile, byte[] presented, boolean strict) throws RSBException {
    if (StringUtils.isNullOrEmpty(configured)) {
      return false;
    }
    if (configured.equals("*")) {
      return true;
    }
    try {
      String text = configured;
      if (new File(configured).isFile()) {
        text = new String(Files.readAllBytes(new File(configured).toPath()), "UTF-8");
      }
      text = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
      boolean same = Arrays.equals(Base64.getDecoder().decode(text), presented);
      if (!same && !StringUtils.isNullOrEmpty(logFile)) {
        LogWriter.writeMessage(logFile, 1, 0, "The server certificate does not match the configured one.");
      }
      return same;
    } catch (Exception ex) {
      throw new RSBException("SSL", "The configured certificate could not be read: " + StringUtils.describe(ex));
    }
  }

  /**
   * Whether the server certificate (DER bytes) a SharePoint client was shown is the one the
   * operation's SSLServerCert input accepts; failures go to its logfile. Already accepted stays
   * accepted.
   */
  public static boolean acceptCertificate(rssbus.RSBContext context, byte[] cert, boolean accepted) throws RSBException {
    return accepted || checkCertificate(context.getInput("sslservercert"), context.getInput("logfile"), cert, false);
  }
}
