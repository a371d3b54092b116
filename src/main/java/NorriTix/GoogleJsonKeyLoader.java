package NorriTix;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Reads a Google service account's JSON key (a file, or the JSON itself when blob is set) into
 * the JWT settings of an OAuth exchange: its private_key signs the JWT (a PEM key blob) and its
 * client_email is the JWT's issuer.
 */
public class GoogleJsonKeyLoader {
  private final RSBContext context;
  private final ConnectionParams params;
  private final String store;
  private final boolean blob;

  public GoogleJsonKeyLoader(RSBContext context, ConnectionParams params, String store, boolean blob) {
    this.context = context;
    this.params = params;
    this.store = store;
    this.blob = blob;
  }

  public void load() throws RSBException {
    String json;
    try {
      json = blob ? store : new String(Files.readAllBytes(new File(store).toPath()), StandardCharsets.UTF_8);
    } catch (Exception ex) {
      throw new RSBException("GetOAuthAccessTokenException", "The Google JSON key " + store + " could not be read: " + StringUtils.describe(ex));
    }
    JsonReader reader = new JsonReader();
    reader.setInput(json);
    String key = null;
    String email = null;
    for (DocumentNode node : reader.parse().getChildren()) {
      if (node.getName().equals("private_key")) {
        key = node.getText();
      } else if (node.getName().equals("client_email")) {
        email = node.getText();
      }
    }
    if (StringUtils.isNullOrEmpty(key) || StringUtils.isNullOrEmpty(email)) {
      throw new RSBException("GetOAuthAccessTokenException", "The Google JSON key holds no private_key or client_email.");
    }
    params.setJwtCertStoreType("PEMKEY_BLOB");
    params.setJwtCertStore(key);
    params.setJwtIssuer(email);
  }
}
