package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Dropbox storage over the API v2: folders are listed with files/list_folder (and its continue
 * calls), files are downloaded from the content host with the path in Dropbox-API-Arg. Every
 * request carries the item's "token" attribute as a Bearer token.
 */
public class DropboxStorage extends DriveStorageBase {
  private static final String API_URL = "https://api.dropboxapi.com/2/";
  private static final String CONTENT_URL = "https://content.dropboxapi.com/2/";

  public DropboxStorage(ConnectionConfig config, StreamResponseHandler handler) {
    super(config, handler);
  }

  public static ProviderType[] getSupportedTypes() {
    return new ProviderType[] { ProviderType.DROPBOX };
  }

  /**
   * The path as Dropbox names it: "/a/b", and "" for the root.
   */
  private static String path(ListingEntry entry) {
    String path = entry.getPath() == null ? "" : entry.getPath().replace('\\', '/');
    while (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    return path.length() == 0 || path.startsWith("/") ? path : "/" + path;
  }

  private static String arg(String name, String value) {
    return "\"" + name + "\":" + JsonReader.quote(value);
  }

  /**
   * The JSON as Dropbox takes it in Dropbox-API-Arg: ASCII, each character from 0x7F on a JSON unicode escape.
   */
  static String headerArg(String json) {
    StringBuilder sb = new StringBuilder();
    for (char c : json.toCharArray()) {
      sb.append(c < 0x7f ? String.valueOf(c) : String.format("\\u%04x", (int) c));
    }
    return sb.toString();
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    download(new DriveRequest(config, CONTENT_URL + "files/download").header("Dropbox-API-Arg", headerArg("{" + arg("path", path(entry)) + "}")), "POST");
  }

  /**
   * The files and folders in the folder, page by page through the cursor.
   */
  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    ArrayList<ListingEntry> list = new ArrayList<ListingEntry>();
    DocumentNode page = new DriveRequest(config, API_URL + "files/list_folder").json("POST", "application/json", "{" + arg("path", path(entry)) + "}");
    while (true) {
      DocumentNode entries = DriveRequest.child(page, "entries");
      for (DocumentNode item : entries == null ? new ArrayList<DocumentNode>() : entries.getChildren()) {
        ListingEntry e = new ListingEntry(ProviderType.DROPBOX, DriveRequest.value(item, "path_display").substring(1));
        e.setDirectory("folder".equals(DriveRequest.value(item, ".tag")));
        list.add(e);
      }
      if (!"true".equals(DriveRequest.value(page, "has_more"))) {
        return list;
      }
      page = new DriveRequest(config, API_URL + "files/list_folder/continue").json("POST", "application/json", "{" + arg("cursor", DriveRequest.value(page, "cursor")) + "}");
    }
  }

  @Override
  public boolean isAvailable(ListingEntry entry) {
    try {
      new DriveRequest(config, API_URL + "files/get_metadata").json("POST", "application/json", "{" + arg("path", path(entry)) + "}");
      return true;
    } catch (RSBException ex) {
      return false;
    }
  }

  @Override
  public void copy(ListingEntry source, ListingEntry destination) throws RSBException {
    new DriveRequest(config, API_URL + "files/copy_v2").json("POST", "application/json",
        "{" + arg("from_path", path(source)) + "," + arg("to_path", path(destination)) + "}");
  }

  @Override
  public void move(ListingEntry source, ListingEntry destination) throws RSBException {
    new DriveRequest(config, API_URL + "files/move_v2").json("POST", "application/json",
        "{" + arg("from_path", path(source)) + "," + arg("to_path", path(destination)) + "}");
  }

  @Override
  public void upload(ListingEntry destination, InputStream inputStream) throws RSBException {
    byte[] data;
    try {
      data = inputStream.readAllBytes();
    } catch (IOException ex) {
      throw new RSBException("500", StringUtils.describe(ex), ex);
    }
    new DriveRequest(config, CONTENT_URL + "files/upload").header("Dropbox-API-Arg", headerArg("{" + arg("path", path(destination)) + ",\"mode\":\"overwrite\"}"))
        .send("POST", "application/octet-stream", data);
  }
}
