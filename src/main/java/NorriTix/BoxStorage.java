package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Box storage over the 2.0 REST API. Paths are followed from the root folder (id 0) name by name,
 * case-insensitively; every request carries the item's "token" attribute as a Bearer token.
 */
public class BoxStorage extends DriveStorageBase {
  private static final String API_URL = "https://api.box.com/2.0/";
  private static final String UPLOAD_URL = "https://upload.box.com/api/2.0/files/content";

  public BoxStorage(ConnectionConfig config, StreamResponseHandler handler) {
    super(config, handler);
  }

  public static ProviderType[] getSupportedTypes() {
    return new ProviderType[] { ProviderType.BOX };
  }

  @Override
  public void open(ListingEntry entry) throws RSBException {
    DocumentNode file = resolve(entry.getPath());
    download(new DriveRequest(config, API_URL + "files/" + DriveRequest.value(file, "id") + "/content"), "GET");
  }

  /**
   * The files and folders in the folder.
   */
  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    String path = trim(entry.getPath());
    ArrayList<ListingEntry> list = new ArrayList<ListingEntry>();
    for (DocumentNode item : items(DriveRequest.value(resolve(path), "id"))) {
      ListingEntry e = new ListingEntry(ProviderType.BOX, (path.length() > 0 ? path + "/" : "") + DriveRequest.value(item, "name"));
      e.setDirectory("folder".equals(DriveRequest.value(item, "type")));
      list.add(e);
    }
    return list;
  }

  @Override
  public boolean isAvailable(ListingEntry entry) {
    try {
      resolve(entry.getPath());
      return true;
    } catch (RSBException ex) {
      return false;
    }
  }

  @Override
  public void copy(ListingEntry source, ListingEntry destination) throws RSBException {
    DocumentNode src = resolve(source.getPath());
    String kind = "folder".equals(DriveRequest.value(src, "type")) ? "folders/" : "files/";
    new DriveRequest(config, API_URL + kind + DriveRequest.value(src, "id") + "/copy")
        .json("POST", "application/json", "{\"parent\":{\"id\":\"" + DriveRequest.value(resolve(destination.getPath()), "id") + "\"}}");
  }

  @Override
  public void move(ListingEntry source, ListingEntry destination) throws RSBException {
    DocumentNode src = resolve(source.getPath());
    String kind = "folder".equals(DriveRequest.value(src, "type")) ? "folders/" : "files/";
    new DriveRequest(config, API_URL + kind + DriveRequest.value(src, "id"))
        .json("PUT", "application/json", "{\"parent\":{\"id\":\"" + DriveRequest.value(resolve(destination.getPath()), "id") + "\"}}");
  }

  /**
   * Uploads the stream as a file of the destination's name into its parent folder.
   */
  @Override
  public void upload(ListingEntry destination, InputStream inputStream) throws RSBException {
    String path = trim(destination.getPath());
    int slash = path.lastIndexOf('/');
    String parent = DriveRequest.value(resolve(slash < 0 ? "" : path.substring(0, slash)), "id");
    String boundary = "box" + StringUtils.newId();
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    try {
      inputStream.transferTo(data);
    } catch (IOException ex) {
      throw new RSBException("500", StringUtils.describe(ex), ex);
    }
    String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"attributes\"\r\n\r\n"
        + "{\"name\":" + JsonReader.quote(destination.getName()) + ",\"parent\":{\"id\":\"" + parent + "\"}}\r\n"
        + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=" + JsonReader.quote(destination.getName())
        + "\r\nContent-Type: application/octet-stream\r\n\r\n";
    ByteArrayOutputStream part = new ByteArrayOutputStream();
    part.writeBytes(body.getBytes(StandardCharsets.UTF_8));
    part.writeBytes(data.toByteArray());
    part.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    new DriveRequest(config, UPLOAD_URL).send("POST", "multipart/form-data; boundary=" + boundary, part.toByteArray());
  }

  /**
   * The entries of a folder, page by page (offset and limit).
   */
  private ArrayList<DocumentNode> items(String folderId) throws RSBException {
    ArrayList<DocumentNode> items = new ArrayList<DocumentNode>();
    int total;
    do {
      DocumentNode page = new DriveRequest(config, API_URL + "folders/" + folderId
          + "/items?fields=id,name,type&limit=1000&offset=" + items.size()).json("GET", null, null);
      DocumentNode entries = DriveRequest.child(page, "entries");
      if (entries == null || entries.getChildren().isEmpty()) {
        break;
      }
      items.addAll(entries.getChildren());
      total = StringUtils.toInt(DriveRequest.value(page, "total_count"), items.size());
    } while (items.size() < total);
    return items;
  }

  /**
   * The entry of the path: the root folder for an empty path, else the item of each step's name.
   */
  private DocumentNode resolve(String path) throws RSBException {
    JsonReader root = new JsonReader();
    root.setInput("{\"type\":\"folder\",\"id\":\"0\",\"name\":\"\"}");
    DocumentNode node = root.parse();
    for (String step : StringUtils.split(trim(path), true, "/")) {
      DocumentNode found = null;
      for (DocumentNode item : items(DriveRequest.value(node, "id"))) {
        if (step.equalsIgnoreCase(DriveRequest.value(item, "name"))) {
          found = item;
          break;
        }
      }
      if (found == null) {
        throw new RSBException("404", "[Box Storage] Unable to find the specified resource: " + path);
      }
      node = found;
    }
    return node;
  }
}
