package NorriTix;

import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Lists Google Drive folders by path over the v3 REST API, following the path from the root folder
 * name by name (case-insensitively), and downloads files into a response handler. Entries carry
 * the file's Id and its first parent as Parents; every request carries the item's "token" as a
 * Bearer token and asks for all drives.
 */
public class DriveFileLister {
  private static final String DRIVE_API_URL = "https://www.googleapis.com/drive/v3/";
  private static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
  private final RSBContext context;
  private final RSBItem item;
  private HttpSession session;
  private volatile boolean cancelled;

  public DriveFileLister(RSBContext context, RSBItem item) {
    this.context = context;
    this.item = item;
  }

  private DocumentNode get(String url) throws RSBException {
    ConnectionItem request = new ConnectionItem(ItemFactory.create(item));
    request.setUrl(url);
    request.setAuthorization("Bearer " + item.getAttr("token"));
    request.setAccept("application/json");
    session = new HttpSession(request);
    JsonReader reader = new JsonReader();
    reader.setInput(new HttpExecutor().get(session));
    return reader.parse();
  }

  public String getRootFolderId() throws RSBException {
    return DriveRequest.value(get(DRIVE_API_URL + "files/root?fields=id&supportsAllDrives=true"), "id");
  }

  /**
   * The files and folders in the folder of the path ("" for the root); with depth above 0, those
   * of its subfolders too, that many levels down.
   */
  public ArrayList<ListingEntry> listFolder(String path, int depth) throws RSBException {
    String folder = DriveStorageBase.trim(path);
    String id = folder.length() == 0 ? getRootFolderId() : find(folder).getAttribute("Id");
    return children(folder, id, depth);
  }

  public ArrayList<ListingEntry> listAll(String path) throws RSBException {
    return listFolder(path, StringUtils.toInt(item.getAttr("DirectoryRetrievalDepth"), 0));
  }

  /**
   * Downloads the file of the path into the handler.
   */
  public void listTo(String path, StreamResponseHandler handler) throws RSBException {
    ListingEntry file = find(DriveStorageBase.trim(path));
    ConnectionItem request = new ConnectionItem(ItemFactory.create(item));
    request.setUrl(DRIVE_API_URL + "files/" + file.getAttribute("Id") + "?alt=media&supportsAllDrives=true");
    request.setAuthorization("Bearer " + item.getAttr("token"));
    session = new HttpSession(request);
    session.setResponseHandler(handler);
    session.execute();
  }

  public void cancel() {
    cancelled = true;
    if (session != null) {
      session.abort();
    }
  }

  public void close() {
    if (session != null) {
      session.close();
    }
  }

  /**
   * The entry of a file or folder path, through its parent's listing.
   */
  private ListingEntry find(String path) throws RSBException {
    int slash = path.lastIndexOf('/');
    for (ListingEntry e : listFolder(slash < 0 ? "" : path.substring(0, slash), 0)) {
      if (e.getPath().equalsIgnoreCase(path)) {
        return e;
      }
    }
    throw new RSBException("404", "[GDrive Storage] Unable to find the specified resource: " + path);
  }

  private ArrayList<ListingEntry> children(String folder, String id, int depth) throws RSBException {
    ArrayList<ListingEntry> list = new ArrayList<ListingEntry>();
    String pageToken = "";
    do {
      ArrayList<QueryParam> params = new ArrayList<QueryParam>();
      params.add(new QueryParam("q", "'" + id + "' in parents and trashed=false"));
      params.add(new QueryParam("fields", "nextPageToken,files(id,name,mimeType,parents)"));
      params.add(new QueryParam("supportsAllDrives", "true"));
      params.add(new QueryParam("includeItemsFromAllDrives", "true"));
      if (pageToken.length() > 0) {
        params.add(new QueryParam("pageToken", pageToken));
      }
      DocumentNode page = get(DRIVE_API_URL + "files" + AppAttributeUtil.buildQueryString(params));
      DocumentNode files = DriveRequest.child(page, "files");
      for (DocumentNode f : files == null ? new ArrayList<DocumentNode>() : files.getChildren()) {
        if (cancelled) {
          return list;
        }
        String name = DriveRequest.value(f, "name");
        boolean isFolder = FOLDER_TYPE.equals(DriveRequest.value(f, "mimeType"));
        ListingEntry e = new ListingEntry(ProviderType.GOOGLE_DRIVE, (folder.length() > 0 ? folder + "/" : "") + name, name, !isFolder);
        e.setAttribute("Id", DriveRequest.value(f, "id"));
        DocumentNode parents = DriveRequest.child(f, "parents");
        e.setAttribute("Parents", parents == null || parents.getChildren().isEmpty() ? "" : parents.getChildren().get(0).getText());
        list.add(e);
        if (isFolder && depth > 0) {
          list.addAll(children(e.getPath(), e.getAttribute("Id"), depth - 1));
        }
      }
      pageToken = DriveRequest.value(page, "nextPageToken");
    } while (pageToken.length() > 0);
    return list;
  }
}
