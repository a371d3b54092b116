package NorriTix;

import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * OneDrive storage over the Microsoft Graph drive of the signed-in user (me/drive): paths are
 * addressed as root:/path:, folders listed page by page through @odata.nextLink. Like the
 * SharePoint drives, it only reads; every request carries the item's "token" as a Bearer token.
 */
public class OneDriveStorage extends DriveStorageBase {
  private static final String DRIVE_URL = "https://graph.microsoft.com/v1.0/me/drive/";

  public OneDriveStorage(ConnectionConfig config, StreamResponseHandler handler) {
    super(config, handler);
  }

  public static ProviderType[] getSupportedTypes() {
    return new ProviderType[] { ProviderType.ONE_DRIVE };
  }

  /**
   * "root" for the drive's root, else "root:/a/b:" with each step URL-encoded.
   */
  private static String item(String path) {
    StringBuilder sb = new StringBuilder();
    for (String step : StringUtils.split(path == null ? "" : path.replace('\\', '/'), true, "/")) {
      sb.append('/').append(StringUtils.encodeUrl(step));
    }
    return sb.length() == 0 ? "root" : "root:" + sb + ":";
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    download(new DriveRequest(config, DRIVE_URL + item(entry.getPath()) + "/content"), "GET");
  }

  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    String path = entry.getPath().replace('\\', '/');
    path = path.length() == 0 || path.endsWith("/") ? path : path + "/";
    ArrayList<ListingEntry> list = new ArrayList<ListingEntry>();
    String url = DRIVE_URL + item(path) + "/children";
    while (!StringUtils.isNullOrEmpty(url)) {
      DocumentNode page = new DriveRequest(config, url).json("GET", null, null);
      DocumentNode value = DriveRequest.child(page, "value");
      for (DocumentNode child : value == null ? new ArrayList<DocumentNode>() : value.getChildren()) {
        ListingEntry e = new ListingEntry(ProviderType.ONE_DRIVE, path + DriveRequest.value(child, "name"));
        e.setDirectory(DriveRequest.child(child, "folder") != null);
        list.add(e);
      }
      url = DriveRequest.value(page, "@odata.nextLink");
    }
    return list;
  }

  @Override
  public boolean isAvailable(ListingEntry entry) {
    try {
      new DriveRequest(config, DRIVE_URL + item(entry.getPath())).json("GET", null, null);
      return true;
    } catch (RSBException ex) {
      return false;
    }
  }

  @Override
  public void copy(ListingEntry source, ListingEntry destination) throws RSBException {
    throw new ConnectorException("The 'COPY' operation is not supported for this storage.");
  }

  @Override
  public void move(ListingEntry source, ListingEntry destination) throws RSBException {
    throw new ConnectorException("The 'MOVE' operation is not supported for this storage.");
  }

  @Override
  public void upload(ListingEntry destination, InputStream inputStream) throws RSBException {
    throw new ConnectorException("The 'UPLOAD' operation is not supported for this storage.");
  }
}
