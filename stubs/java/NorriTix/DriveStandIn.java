package NorriTix;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the drive services' APIs (Box, Dropbox, Google Drive, Microsoft Graph drives and
 * SharePoint sites): a JDK HttpServer on this machine that serves the files and folders of the
 * folder it is given, and changes them as the requests it receives ask. A request goes to
 * /HOST/PATH, HOST being the service's host (api.box.com, upload.box.com, api.dropboxapi.com,
 * content.dropboxapi.com, www.googleapis.com, graph.microsoft.com, and people.googleapis.com, whose
 * signed-in user's profile is the file people.googleapis.com/v1/people/me.json); the driver's
 * ServiceHosts.SETTING names base() for it. Requests must carry a Bearer token the sign-in
 * stand-in (OAuthStandIn) issued. Ids are the paths in the folder, encoded; trashed items sit
 * in the folder's .trash folder, a Box lock in .lock.NAME beside its file; Dropbox's
 * delete_batch deletes at once and numbers the job, whose status is then complete, and its
 * Dropbox-API-Arg header is JSON in ASCII (unicode escapes read; other bytes answered 400), as is
 * the Dropbox-API-Result it answers (from 0x7F on, each UTF-16 unit a unicode escape). A SharePoint
 * site's Lists web service (/HOST/SITE/_vti_bin/Lists.asmx) keeps each list item as the file
 * HOST/SITE/Lists/LIST/ID.properties of its ows_ fields, its attachments in
 * HOST/SITE/Lists/LIST/Attachments/ID, its properties and fields in .list.properties and
 * .fields.properties there (AddList, UpdateList; DeleteList removes the folder; Execute answers
 * with each list's title and URL); its Copy web service writes (CopyIntoItems) and reads
 * (GetItem) the file at a URL; its Versions web service lists a file's older versions
 * kept in .versions/NAME/LABEL beside it, and the file itself as the current one; its UserGroup
 * site's client.svc answers a bare Bearer request with the add-in sign-in's challenge, naming the
 * host's realm (realm(host)); its UserGroup
 * web service lists the users in HOST/SITE/_users, adds them and gives them roles and groups,
 * keeps the client's name (SetClientName) in HOST/SITE/.client.properties, and renames a folder of
 * the site (UpdateFolder: its path from the site), keeping its description and permission mask in
 * its .folder.properties.
 */
public class DriveStandIn {
  private final File root;
  private final OAuthStandIn signIn;
  private final HttpServer server;
  private final java.util.concurrent.atomic.AtomicInteger jobs = new java.util.concurrent.atomic.AtomicInteger();

  public DriveStandIn(File root, OAuthStandIn signIn) throws IOException {
    this.root = root;
    this.signIn = signIn;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String base() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
    if (secure != null) {
      secure.stop(0);
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      if (ex.getRequestURI().getPath().endsWith("/_forms/default.aspx") || ex.getRequestURI().getPath().equals("/_trust/")) {
        onlineSignIn(ex);
        return;
      }
      if (ex.getRequestURI().getPath().endsWith("/_vti_bin/client.svc") && "Bearer".equals(ex.getRequestHeaders().getFirst("Authorization"))) {
        String host = ex.getRequestURI().getPath().substring(1, ex.getRequestURI().getPath().indexOf('/', 1));
        ex.getResponseHeaders().add("WWW-Authenticate", "Bearer realm=\"" + realm(host) + "\",client_id=\"00000003-0000-0ff1-ce00-000000000000\"");
        send(ex, 401, "{\"error\":\"invalid_request\"}");
        return;
      }
      if (signIn.accepts(ex.getRequestHeaders().getFirst("Authorization")) == null && !signedIn(ex.getRequestHeaders().getFirst("Cookie"))) {
        send(ex, 401, "{\"error\":{\"code\":\"401\",\"message\":\"The token is not valid.\"}}");
        return;
      }
      String path = ex.getRequestURI().getRawPath();
      String host = path.substring(1, path.indexOf('/', 1));
      String rest = path.substring(host.length() + 1);
      String method = ex.getRequestHeaders().containsKey("X-HTTP-Method-Override")
          ? ex.getRequestHeaders().getFirst("X-HTTP-Method-Override") : ex.getRequestMethod();
      byte[] body = ex.getRequestBody().readAllBytes();
      if (rest.contains("/_vti_bin/")) {
        sharePoint(ex, host, rest, body);
      } else if (rest.contains("/_api/web/")) {
        sharePointRest(ex, host, rest);
      } else if (host.endsWith("box.com")) {
        box(ex, method, rest, body);
      } else if (host.endsWith("dropboxapi.com")) {
        dropbox(ex, rest, body);
      } else if (host.equals("www.googleapis.com")) {
        google(ex, method, rest, body);
      } else if (host.equals("people.googleapis.com")) {
        sendFile(ex, new File(root, host + rest + ".json"));
      } else {
        graph(ex, rest);
      }
    } catch (IllegalArgumentException | IOException e) {
      send(ex, 404, "{\"error\":{\"code\":\"404\",\"message\":" + JsonReader.quote(String.valueOf(e.getMessage())) + "}}");
    }
  }

  /**
   * The realm (tenant) of a SharePoint host: the name-based UUID of the host.
   */
  static String realm(String host) {
    return java.util.UUID.nameUUIDFromBytes(host.getBytes(StandardCharsets.UTF_8)).toString();
  }

  // Box API 2.0

  private void box(HttpExchange ex, String method, String rest, byte[] body) throws IOException {
    Matcher m = Pattern.compile("/(?:api/)?2\\.0/(files|folders)/([^/]+)(/[a-z]+)?").matcher(rest);
    if (rest.endsWith("/files/content") && method.equals("POST")) {
      String text = new String(body, StandardCharsets.ISO_8859_1);
      String attributes = new String(part(text, "attributes").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
      File file = new File(file(field(attributes, "id")), field(attributes, "name"));
      write(file, part(text, "file").getBytes(StandardCharsets.ISO_8859_1));
      send(ex, 201, "{\"total_count\":1,\"entries\":[" + boxItem(file) + "]}");
      return;
    }
    if (rest.equals("/2.0/folders/trash/items")) {
      send(ex, 200, boxItems(new File(root, ".trash"), ex));
      return;
    }
    if (!m.matches()) {
      throw new IllegalArgumentException("No such endpoint: " + rest);
    }
    File f = m.group(2).equals("0") ? root : file(m.group(2));
    String action = m.group(3) == null ? "" : m.group(3);
    String request = new String(body, StandardCharsets.UTF_8);
    if (action.equals("/items")) {
      send(ex, 200, boxItems(f, ex));
    } else if (action.equals("/content")) {
      ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + f.getName() + "\"; filename*=UTF-8''"
          + java.net.URLEncoder.encode(f.getName(), StandardCharsets.UTF_8).replace("+", "%20"));
      sendFile(ex, f);
    } else if (action.equals("/copy")) {
      File to = new File(file(field(request, "id")), field(request, "name").isEmpty() ? f.getName() : field(request, "name"));
      copy(f, to);
      send(ex, 201, boxItem(to));
    } else if (action.equals("/trash") && method.equals("DELETE")) {
      delete(new File(new File(root, ".trash"), f.getName()));
      send(ex, 204, "");
    } else if (method.equals("DELETE")) {
      File trash = new File(root, ".trash");
      trash.mkdirs();
      Files.move(f.toPath(), new File(trash, f.getName()).toPath());
      send(ex, 204, "");
    } else if (method.equals("PUT")) {
      File lock = new File(f.getParentFile(), ".lock." + f.getName());
      if (request.contains("\"lock\":null")) {
        lock.delete();
      } else if (request.contains("\"lock\"")) {
        write(lock, request.getBytes(StandardCharsets.UTF_8));
      } else if (request.contains("\"parent\"")) {
        File to = new File(file(field(request, "id")), f.getName());
        Files.move(f.toPath(), to.toPath());
        f = to;
      }
      send(ex, 200, boxItem(f));
    } else {
      send(ex, 200, boxItem(f));
    }
  }

  private String boxItems(File folder, HttpExchange ex) {
    List<File> files = list(folder);
    String query = String.valueOf(ex.getRequestURI().getQuery());
    int offset = Integer.parseInt(param(query, "offset", "0"));
    int limit = Integer.parseInt(param(query, "limit", "100"));
    StringBuilder sb = new StringBuilder();
    for (int i = offset; i < files.size() && i < offset + limit; i++) {
      sb.append(sb.length() > 0 ? "," : "").append(boxItem(files.get(i)));
    }
    return "{\"total_count\":" + files.size() + ",\"offset\":" + offset + ",\"limit\":" + limit + ",\"entries\":[" + sb + "]}";
  }

  private String boxItem(File f) throws IllegalArgumentException {
    File lock = new File(f.getParentFile(), ".lock." + f.getName());
    return "{\"type\":\"" + (f.isDirectory() ? "folder" : "file") + "\",\"id\":\"" + id(f) + "\",\"name\":" + JsonReader.quote(f.getName())
        + ",\"size\":" + (f.isDirectory() ? 0 : f.length()) + (lock.isFile() ? ",\"lock\":{\"type\":\"lock\"}" : "") + "}";
  }

  // Dropbox API 2

  private void dropbox(HttpExchange ex, String rest, byte[] body) throws IOException {
    String arg = ex.getRequestHeaders().containsKey("Dropbox-API-Arg") ? ex.getRequestHeaders().getFirst("Dropbox-API-Arg")
        : new String(body, StandardCharsets.UTF_8);
    if (ex.getRequestHeaders().containsKey("Dropbox-API-Arg") && !arg.matches("\\p{ASCII}*")) {
      send(ex, 400, "Error in call to API function \"" + rest.substring(3) + "\": HTTP header \"Dropbox-API-Arg\": could not decode input as JSON");
      return;
    }
    File f = new File(root, field(arg, "path"));
    if (rest.equals("/2/files/list_folder")) {
      StringBuilder sb = new StringBuilder();
      for (File c : list(f)) {
        String p = "/" + relative(c);
        sb.append(sb.length() > 0 ? "," : "").append("{\".tag\":\"").append(c.isDirectory() ? "folder" : "file").append("\",\"name\":")
            .append(JsonReader.quote(c.getName())).append(",\"path_display\":").append(JsonReader.quote(p))
            .append(",\"path_lower\":").append(JsonReader.quote(p.toLowerCase())).append(",\"id\":\"id:").append(id(c)).append("\"}");
      }
      send(ex, 200, "{\"entries\":[" + sb + "],\"cursor\":\"end\",\"has_more\":false}");
    } else if (rest.equals("/2/files/download")) {
      ex.getResponseHeaders().add("Dropbox-API-Result", Pattern.compile("[^\\x00-\\x7e]").matcher("{\"name\":" + JsonReader.quote(f.getName()) + "}")
          .replaceAll(m -> m.group().chars().mapToObj(c -> String.format("\\\\u%04x", c)).collect(Collectors.joining())));
      sendFile(ex, f);
    } else if (rest.equals("/2/files/upload")) {
      write(f, body);
      send(ex, 200, "{\"name\":" + JsonReader.quote(f.getName()) + "}");
    } else if (rest.equals("/2/files/copy_v2") || rest.equals("/2/files/move_v2")) {
      File from = new File(root, field(arg, "from_path"));
      File to = new File(root, field(arg, "to_path"));
      if (rest.contains("copy")) {
        copy(from, to);
      } else {
        Files.move(from.toPath(), to.toPath());
      }
      send(ex, 200, "{\"metadata\":{\"name\":" + JsonReader.quote(to.getName()) + "}}");
    } else if (rest.equals("/2/files/get_metadata")) {
      if (!f.exists()) {
        throw new IllegalArgumentException("No such item: " + relative(f));
      }
      send(ex, 200, "{\"name\":" + JsonReader.quote(f.getName()) + "}");
    } else if (rest.equals("/2/files/permanently_delete")) {
      delete(f);
      send(ex, 200, "null");
    } else if (rest.equals("/2/files/delete_batch")) {
      Matcher m = Pattern.compile("\"path\"\\s*:\\s*\"([^\"]*)\"").matcher(arg);
      while (m.find()) {
        delete(new File(root, m.group(1)));
      }
      String job = "dbjob-" + jobs.incrementAndGet();
      send(ex, 200, "{\".tag\":\"async_job_id\",\"async_job_id\":\"" + job + "\"}");
    } else if (rest.equals("/2/sharing/check_job_status") || rest.equals("/2/files/delete_batch/check")) {
      String job = field(arg, "async_job_id");
      if (!job.startsWith("dbjob-") || Integer.parseInt("0" + job.substring(6).replaceAll("\\D", "")) > jobs.get()) {
        send(ex, 409, "{\"error_summary\":\"invalid_async_job_id/\",\"error\":{\".tag\":\"invalid_async_job_id\"}}");
        return;
      }
      send(ex, 200, "{\".tag\":\"complete\"}");
    } else {
      throw new IllegalArgumentException("No such endpoint: " + rest);
    }
  }

  // Google Drive v3

  private void google(HttpExchange ex, String method, String rest, byte[] body) throws IOException {
    String query = String.valueOf(ex.getRequestURI().getQuery());
    String request = new String(body, StandardCharsets.UTF_8);
    if (rest.equals("/drive/v3/files") && method.equals("GET")) {
      Matcher m = Pattern.compile("'([^']*)' in parents").matcher(URLDecoder.decode(query, StandardCharsets.UTF_8));
      File folder = m.find() ? file(m.group(1)) : root;
      StringBuilder sb = new StringBuilder();
      for (File c : list(folder)) {
        sb.append(sb.length() > 0 ? "," : "").append(googleItem(c));
      }
      send(ex, 200, "{\"files\":[" + sb + "]}");
    } else if (rest.equals("/drive/v3/files")) {
      File folder = new File(file(field(request, "parents", true)), field(request, "name"));
      folder.mkdirs();
      send(ex, 200, googleItem(folder));
    } else if (rest.startsWith("/drive/v3/files/")) {
      String[] steps = rest.substring(16).split("/");
      File f = file(steps[0]);
      if (steps.length > 1 && steps[1].equals("copy")) {
        String parent = field(request, "parents", true);
        File to = new File(parent.isEmpty() ? f.getParentFile() : file(parent), field(request, "name").isEmpty() ? f.getName() : field(request, "name"));
        copy(f, to);
        send(ex, 200, googleItem(to));
      } else if (method.equals("DELETE")) {
        delete(f);
        send(ex, 204, "");
      } else if (method.equals("PATCH")) {
        File to = new File(file(param(query, "addParents", "root")), f.getName());
        Files.move(f.toPath(), to.toPath());
        send(ex, 200, googleItem(to));
      } else if (query.contains("alt=media")) {
        sendFile(ex, f);
      } else {
        send(ex, 200, googleItem(f));
      }
    } else {
      throw new IllegalArgumentException("No such endpoint: " + rest);
    }
  }

  private String googleItem(File f) {
    return "{\"id\":\"" + id(f) + "\",\"name\":" + JsonReader.quote(f.getName()) + ",\"mimeType\":\""
        + (f.isDirectory() ? "application/vnd.google-apps.folder" : "application/octet-stream") + "\",\"parents\":[\""
        + (f.equals(root) ? "" : id(f.getParentFile())) + "\"]}";
  }

  // Microsoft Graph drives (OneDrive, SharePoint sites)

  /**
   * Graph drives: me/drive is the folder itself; a SharePoint site (sites/HOST:/PATH) is the folder
   * HOST/PATH, its drives (document libraries) its folders other than Lists, and its default drive
   * the one named Documents.
   */
  private void graph(HttpExchange ex, String rest) throws IOException {
    String path = URLDecoder.decode(rest, StandardCharsets.UTF_8);
    File base = root;
    Matcher site = Pattern.compile("/v1\\.0/sites/([^/:]+):/([^:]*)").matcher(path);
    Matcher drives = Pattern.compile("/v1\\.0/sites/([^/:]+)/drives/?").matcher(path);
    Matcher drive = Pattern.compile("/v1\\.0/sites/([^/:]+)/drives?(?:/([^/]+))?(/root.*)").matcher(path);
    if (site.matches()) {
      File f = new File(root, site.group(1) + "/" + site.group(2));
      if (!f.isDirectory()) {
        throw new IllegalArgumentException("No such site: " + site.group(1) + "/" + site.group(2));
      }
      send(ex, 200, "{\"id\":\"" + id(f) + "\",\"name\":" + JsonReader.quote(f.getName()) + "}");
      return;
    } else if (drives.matches()) {
      StringBuilder sb = new StringBuilder();
      for (File d : list(file(drives.group(1)))) {
        if (d.isDirectory() && !d.getName().equals("Lists")) {
          sb.append(sb.length() > 0 ? "," : "").append("{\"id\":\"").append(id(d)).append("\",\"name\":").append(JsonReader.quote(d.getName())).append("}");
        }
      }
      send(ex, 200, "{\"value\":[" + sb + "]}");
      return;
    } else if (drive.matches()) {
      base = drive.group(2) != null ? file(drive.group(2)) : file(id(new File(file(drive.group(1)), "Documents")));
      path = drive.group(3);
    }
    Matcher m = Pattern.compile(".*/root(?::(/[^:]*):?)?(/children|/content)?").matcher(path);
    if (m.matches()) {
      File f = m.group(1) == null ? base : new File(base, m.group(1));
      if ("/content".equals(m.group(2))) {
        sendFile(ex, f);
        return;
      }
      StringBuilder sb = new StringBuilder();
      for (File c : "/children".equals(m.group(2)) ? list(f) : List.of(f)) {
        sb.append(sb.length() > 0 ? "," : "").append("{\"id\":\"").append(id(c)).append("\",\"name\":").append(JsonReader.quote(c.getName()))
            .append(c.isDirectory() ? ",\"folder\":{\"childCount\":" + list(c).size() + "}" : ",\"file\":{},\"size\":" + c.length()).append("}");
      }
      send(ex, 200, m.group(2) == null ? sb.toString() : "{\"value\":[" + sb + "]}");
    } else {
      throw new IllegalArgumentException("No such endpoint: " + rest);
    }
  }

  // the folder

  // SharePoint Lists web service (SOAP)

  private void sharePoint(HttpExchange ex, String host, String rest, byte[] body) throws IOException {
    if (rest.endsWith("/_vti_bin/_vti_aut/author.dll")) {
      putDocument(ex, new File(root, host + rest.substring(0, rest.indexOf("/_vti_bin/"))), body);
      return;
    }
    org.w3c.dom.Document request;
    try {
      request = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body));
    } catch (Exception e) {
      throw new IllegalArgumentException("Not XML: " + e.getMessage());
    }
    String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replaceAll(".*/", "").replace("\"", "");
    if (action.equals("GetVersions")) {
      versions(ex, text(request, "fileName"));
      return;
    }
    if (action.equals("GetVersionCollection")) {
      versionCollection(ex, new File(root, host + rest.substring(0, rest.indexOf("/_vti_bin/")) + "/Lists/" + text(request, "strlistID")), text(request, "strlistItemID"),
          text(request, "strFieldName"));
      return;
    }
    if (action.equals("CopyIntoItems") || action.equals("GetItem")) {
      String url = text(request, action.equals("GetItem") ? "Url" : "string");
      File f = new File(root, URLDecoder.decode(url.substring(Math.min(url.length(), base().length())), StandardCharsets.UTF_8));
      if (!url.startsWith(base()) || action.equals("GetItem") && !f.isFile()) {
        soap(ex, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Exception of type 'Microsoft.SharePoint.SoapServer.SoapServerException' was thrown.</faultstring>"
            + "<detail><errorstring xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">The system cannot find the file specified.</errorstring></detail></soap:Fault>");
      } else if (action.equals("GetItem")) {
        soap(ex, 200, "<GetItemResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><GetItemResult>0</GetItemResult><Fields/><Stream>"
            + java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())) + "</Stream></GetItemResponse>");
      } else {
        f.getParentFile().mkdirs();
        write(f, java.util.Base64.getMimeDecoder().decode(text(request, "Stream")));
        soap(ex, 200, "<CopyIntoItemsResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><CopyIntoItemsResult>0</CopyIntoItemsResult><Results><CopyResult ErrorCode=\"Success\" DestinationUrl=\""
            + url + "\"/></Results></CopyIntoItemsResponse>");
      }
      return;
    }
    if (action.equals("AddUserToRole")) {
      File user = new File(root, host + rest.substring(0, rest.indexOf("/_vti_bin/")) + "/_users/" + text(request, "userLoginName") + ".properties");
      if (!user.isFile()) {
        soap(ex, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Exception of type 'Microsoft.SharePoint.SoapServer.SoapServerException' was thrown.</faultstring>"
            + "<detail><errorstring xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">User cannot be found.</errorstring></detail></soap:Fault>");
        return;
      }
      java.util.Properties u = load(user);
      String roles = u.getProperty("Roles", "");
      u.setProperty("Roles", roles.isEmpty() ? text(request, "roleName") : roles + "," + text(request, "roleName"));
      store(user, u);
      soap(ex, 200, "<AddUserToRoleResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/directory/\"/>");
      return;
    }
    if (action.equals("AddUserCollectionToRole") || action.equals("AddUserCollectionToGroup")) {
      String kind = action.endsWith("Role") ? "Roles" : "Groups";
      String to = text(request, action.endsWith("Role") ? "roleName" : "groupName");
      File folder = new File(root, host + rest.substring(0, rest.indexOf("/_vti_bin/")) + "/_users");
      folder.mkdirs();
      org.w3c.dom.NodeList added = request.getElementsByTagName("User");
      for (int i = 0; i < added.getLength(); i++) {
        org.w3c.dom.Element e = (org.w3c.dom.Element) added.item(i);
        File user = new File(folder, e.getAttribute("LoginName") + ".properties");
        java.util.Properties u = load(user);
        if (!user.isFile()) {
          int id = 0;
          for (File f : list(folder)) {
            id = Math.max(id, Integer.parseInt(load(f).getProperty("ID", "0")));
          }
          u.setProperty("ID", String.valueOf(id + 1));
        }
        for (String name : List.of("Name", "Email", "Notes")) {
          if (!e.getAttribute(name).isEmpty()) {
            u.setProperty(name, e.getAttribute(name));
          }
        }
        String roles = u.getProperty(kind, "");
        u.setProperty(kind, roles.isEmpty() ? to : roles + "," + to);
        store(user, u);
      }
      soap(ex, 200, "<" + action + "Response xmlns=\"http://schemas.microsoft.com/sharepoint/soap/directory/\"/>");
      return;
    }
    if (action.equals("SetClientName")) {
      File site = new File(root, host + rest.substring(0, rest.indexOf("/_vti_bin/")));
      java.util.Properties client = load(new File(site, ".client.properties"));
      client.setProperty("ClientName", text(request, "clientName"));
      store(new File(site, ".client.properties"), client);
      soap(ex, 200, "<SetClientNameResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/directory/\"/>");
      return;
    }
    if (action.equals("UpdateFolder")) {
      File folder = new File(root, host + rest.substring(0, rest.indexOf("/_vti_bin/")) + "/" + text(request, "folderName"));
      if (text(request, "folderName").isEmpty() || !folder.isDirectory()) {
        soap(ex, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Exception of type 'Microsoft.SharePoint.SoapServer.SoapServerException' was thrown.</faultstring>"
            + "<detail><errorstring xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">The folder does not exist.</errorstring></detail></soap:Fault>");
        return;
      }
      String name = text(request, "folderName");
      if (!text(request, "newFolderName").isEmpty()) {
        name = name.substring(0, name.lastIndexOf('/') + 1) + text(request, "newFolderName");
        File renamed = new File(folder.getParentFile(), text(request, "newFolderName"));
        Files.move(folder.toPath(), renamed.toPath());
        folder = renamed;
      }
      java.util.Properties props = load(new File(folder, ".folder.properties"));
      for (String[] key : new String[][] {{"description", "Description"}, {"permissionMask", "Permissions"}}) {
        if (!text(request, key[0]).isEmpty()) {
          props.setProperty(key[1], text(request, key[0]));
        }
      }
      store(new File(folder, ".folder.properties"), props);
      soap(ex, 200, "<UpdateFolderResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/directory/\"><UpdateFolderResult><Folder Name=\""
          + name.replace("&", "&amp;").replace("\"", "&quot;") + "\" Description=\"" + props.getProperty("Description", "").replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\" Permissions=\"" + props.getProperty("Permissions", "0")
          + "\"/></UpdateFolderResult></UpdateFolderResponse>");
      return;
    }
    if (action.startsWith("GetUserCollectionFrom")) {
      users(ex, new File(root, host + rest.substring(0, rest.indexOf("/_vti_bin/")) + "/_users"), action, text(request, "groupName"), text(request, "roleName"));
      return;
    }
    if (action.equals("Execute")) {
      StringBuilder lists = new StringBuilder("<ExecuteResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><ExecuteResult><Lists>");
      File all = new File(root, host + rest.substring(0, rest.indexOf("/_vti_bin/")) + "/Lists");
      for (File f : all.isDirectory() ? list(all) : new ArrayList<File>()) {
        String title = load(new File(f, ".list.properties")).getProperty("Title", f.getName());
        lists.append("<List Title=\"").append(title.replace("&", "&amp;").replace("\"", "&quot;")).append("\" Url=\"")
            .append(base()).append(relative(f).replace("&", "&amp;").replace("\"", "&quot;")).append("\"/>");
      }
      soap(ex, 200, lists.append("</Lists></ExecuteResult></ExecuteResponse>").toString());
      return;
    }
    String list = text(request, "listName");
    File folder = new File(root, host + rest.substring(0, rest.indexOf("/_vti_bin/")) + "/Lists/" + list);
    if (action.equals("AddList")) {
      if (list.isEmpty() || folder.exists()) {
        soap(ex, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Exception of type 'Microsoft.SharePoint.SoapServer.SoapServerException' was thrown.</faultstring>"
            + "<detail><errorstring xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">A list, survey, discussion board, or document library with the specified title already exists in this Web site.</errorstring></detail></soap:Fault>");
        return;
      }
      folder.mkdirs();
      java.util.Properties props = new java.util.Properties();
      props.setProperty("Title", list);
      props.setProperty("Description", text(request, "description"));
      props.setProperty("ServerTemplate", text(request, "templateID"));
      store(new File(folder, ".list.properties"), props);
      soap(ex, 200, "<AddListResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><AddListResult>" + listXml(folder) + "</AddListResult></AddListResponse>");
      return;
    }
    if (action.equals("DeleteList") && folder.isDirectory()) {
      try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(folder.toPath())) {
        for (java.nio.file.Path p : paths.sorted(java.util.Comparator.reverseOrder()).toList()) {
          Files.delete(p);
        }
      }
      soap(ex, 200, "<DeleteListResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"/>");
      return;
    }
    if (!folder.isDirectory() && action.equals("GetListItems") && !list.isEmpty() && new File(folder.getParentFile().getParentFile(), list).isDirectory()) {
      libraryItems(ex, new File(folder.getParentFile().getParentFile(), list), request);
      return;
    }
    if (!folder.isDirectory()) {
      soap(ex, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Exception of type 'Microsoft.SharePoint.SoapServer.SoapServerException' was thrown.</faultstring>"
          + "<detail><errorstring xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">List does not exist.</errorstring></detail></soap:Fault>");
      return;
    }
    StringBuilder out = new StringBuilder();
    if (action.equals("UpdateListItems")) {
      out.append("<UpdateListItemsResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><UpdateListItemsResult><Results>");
      org.w3c.dom.NodeList methods = request.getElementsByTagName("Method");
      for (int i = 0; i < methods.getLength(); i++) {
        org.w3c.dom.Element m = (org.w3c.dom.Element) methods.item(i);
        String cmd = m.getAttribute("Cmd");
        java.util.Properties item = new java.util.Properties();
        org.w3c.dom.NodeList fields = m.getElementsByTagName("Field");
        for (int k = 0; k < fields.getLength(); k++) {
          org.w3c.dom.Element f = (org.w3c.dom.Element) fields.item(k);
          item.setProperty("ows_" + f.getAttribute("Name"), f.getTextContent());
        }
        String id = cmd.equals("New") ? String.valueOf(items(folder).size() + 1 + new File(folder, ".deleted").list().length) : item.getProperty("ows_ID", "");
        File file = new File(folder, id + ".properties");
        out.append("<Result ID=\"").append(m.getAttribute("ID")).append(',').append(cmd).append("\">");
        if (!cmd.equals("New") && !file.isFile()) {
          out.append("<ErrorCode>0x81020016</ErrorCode><ErrorText>Item does not exist. It may have been deleted by another user.</ErrorText></Result>");
          continue;
        }
        if (cmd.equals("Delete")) {
          Files.move(file.toPath(), new File(folder, ".deleted/" + id).toPath());
          out.append("<ErrorCode>0x00000000</ErrorCode></Result>");
          continue;
        }
        java.util.Properties stored = new java.util.Properties();
        if (file.isFile()) {
          try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            stored.load(in);
          }
        }
        stored.putAll(item);
        stored.setProperty("ows_ID", id);
        try (OutputStream o = new java.io.FileOutputStream(file)) {
          stored.store(o, null);
        }
        out.append("<ErrorCode>0x00000000</ErrorCode>").append(row(stored)).append("</Result>");
      }
      out.append("</Results></UpdateListItemsResult></UpdateListItemsResponse>");
    } else if (action.equals("GetListItems")) {
      int limit = Integer.parseInt("0" + text(request, "rowLimit").trim());
      org.w3c.dom.NodeList paging = request.getElementsByTagName("Paging");
      int after = paging.getLength() == 0 ? 0 : Integer.parseInt(((org.w3c.dom.Element) paging.item(0)).getAttribute("ListItemCollectionPositionNext").replaceAll(".*p_ID=(\\d+).*", "$1"));
      List<java.util.Properties> rows = new ArrayList<java.util.Properties>();
      for (java.util.Properties item : items(folder)) {
        if (Integer.parseInt(item.getProperty("ows_ID")) > after && matches(item, request)) {
          rows.add(item);
        }
      }
      boolean more = limit > 0 && rows.size() > limit;
      rows = more ? rows.subList(0, limit) : rows;
      out.append("<GetListItemsResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><GetListItemsResult><listitems xmlns:rs=\"urn:schemas-microsoft-com:rowset\" xmlns:z=\"#RowsetSchema\"><rs:data ItemCount=\"")
          .append(rows.size()).append('"');
      if (more) {
        out.append(" ListItemCollectionPositionNext=\"Paged=TRUE&amp;p_ID=").append(rows.get(rows.size() - 1).getProperty("ows_ID")).append('"');
      }
      out.append('>');
      for (java.util.Properties item : rows) {
        out.append(row(item));
      }
      out.append("</rs:data></listitems></GetListItemsResult></GetListItemsResponse>");
    } else if (action.equals("UpdateList")) {
      java.util.Properties props = load(new File(folder, ".list.properties"));
      org.w3c.dom.NodeList lists = request.getElementsByTagName("List");
      for (int i = 0; i < lists.getLength(); i++) {
        org.w3c.dom.NamedNodeMap attrs = lists.item(i).getAttributes();
        for (int k = 0; k < attrs.getLength(); k++) {
          props.setProperty(attrs.item(k).getNodeName(), attrs.item(k).getNodeValue());
        }
      }
      store(new File(folder, ".list.properties"), props);
      java.util.Properties fields = load(new File(folder, ".fields.properties"));
      out.append("<UpdateListResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><UpdateListResult><Results><NewFields>");
      org.w3c.dom.NodeList added = request.getElementsByTagName("Method");
      for (int i = 0; i < added.getLength(); i++) {
        org.w3c.dom.Element m = (org.w3c.dom.Element) added.item(i);
        org.w3c.dom.Element field = (org.w3c.dom.Element) m.getElementsByTagName("Field").item(0);
        out.append("<Method ID=\"").append(m.getAttribute("ID")).append("\">");
        if (fields.containsKey(field.getAttribute("Name"))) {
          out.append("<ErrorCode>0x8102000a</ErrorCode><ErrorText>A duplicate field name \"").append(field.getAttribute("Name")).append("\" was found.</ErrorText></Method>");
          continue;
        }
        java.io.StringWriter xml = new java.io.StringWriter();
        try {
          javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
          t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
          t.transform(new javax.xml.transform.dom.DOMSource(field), new javax.xml.transform.stream.StreamResult(xml));
        } catch (javax.xml.transform.TransformerException e) {
          throw new IllegalArgumentException(e.getMessage());
        }
        fields.setProperty(field.getAttribute("Name"), xml.toString());
        out.append("<ErrorCode>0x00000000</ErrorCode>").append(xml).append("</Method>");
      }
      store(new File(folder, ".fields.properties"), fields);
      out.append("</NewFields>").append(listXml(folder)).append("</Results></UpdateListResult></UpdateListResponse>");
    } else if (action.equals("GetAttachmentCollection")) {
      String id = text(request, "listItemID");
      if (!new File(folder, id + ".properties").isFile()) {
        soap(ex, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Exception of type 'Microsoft.SharePoint.SoapServer.SoapServerException' was thrown.</faultstring>"
            + "<detail><errorstring xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">Item does not exist. It may have been deleted by another user.</errorstring></detail></soap:Fault>");
        return;
      }
      out.append("<GetAttachmentCollectionResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><GetAttachmentCollectionResult><Attachments>");
      File attachments = new File(folder, "Attachments/" + id);
      for (File f : attachments.isDirectory() ? list(attachments) : new ArrayList<File>()) {
        out.append("<Attachment>").append(base()).append(relative(f).replace("&", "&amp;").replace("<", "&lt;")).append("</Attachment>");
      }
      out.append("</Attachments></GetAttachmentCollectionResult></GetAttachmentCollectionResponse>");
    } else {
      throw new IllegalArgumentException("No such operation: " + action);
    }
    soap(ex, 200, out.toString());
  }

  // SharePoint REST (_api/web, JSON odata=verbose)

  /**
   * A site's REST API: the role assignments of a list or list item, which are the site's
   * (inherited): each user in HOST/SITE/_users with Roles is one, its principal the user; and
   * an item's versions (_api/web/lists/getbytitle('L')/Items(ID)/Versions), the item's file and
   * its older copies in the list's .versions/ID/LABEL, each of its ows_ fields.
   */
  // SharePoint sign-in: the site's sign-in form (_forms/default.aspx?wa=wsignin1.0) takes a binary
  // security token that the sign-in stand-in issued for this server's root, the on-premise
  // farm's /_trust/ a form (wa=wsignin1.0, wresult) holding a SAML assertion of its ADFS
  // stand-in; either sets the FedAuth and rtFa cookies, which then stand for a token on the
  // site's requests. httpsBase also serves the same over HTTPS.

  private final java.util.Set<String> fedAuth = java.util.concurrent.ConcurrentHashMap.newKeySet();
  private com.sun.net.httpserver.HttpsServer secure;

  public String httpsBase(javax.net.ssl.SSLContext context) throws IOException {
    secure = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    secure.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(context));
    secure.createContext("/", this::handle);
    secure.start();
    return "https://127.0.0.1:" + secure.getAddress().getPort() + "/";
  }

  private void onlineSignIn(HttpExchange ex) throws IOException {
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String user;
    if (ex.getRequestURI().getPath().equals("/_trust/")) {
      java.util.Map<String, String> form = new java.util.HashMap<String, String>();
      for (String pair : body.split("&")) {
        form.put(URLDecoder.decode(pair.replaceFirst("=.*", ""), StandardCharsets.UTF_8), URLDecoder.decode(pair.replaceFirst("^[^=]*=?", ""), StandardCharsets.UTF_8));
      }
      user = "wsignin1.0".equals(form.get("wa")) ? signIn.acceptsAssertion(form.get("wresult")) : null;
    } else {
      user = "wa=wsignin1.0".equals(ex.getRequestURI().getRawQuery()) ? signIn.acceptsSecurityToken(body, base().substring(0, base().length() - 1)) : null;
    }
    if (!"POST".equals(ex.getRequestMethod()) || user == null) {
      send(ex, 403, "{\"error\":{\"code\":\"403\",\"message\":\"The security token is not valid for this site.\"}}");
      return;
    }
    String cookie = Base64.getUrlEncoder().withoutPadding().encodeToString((user + ":" + java.util.UUID.randomUUID()).getBytes(StandardCharsets.UTF_8));
    fedAuth.add(cookie);
    ex.getResponseHeaders().add("Set-Cookie", "rtFa=" + java.util.UUID.randomUUID() + "; path=/; HttpOnly");
    ex.getResponseHeaders().add("Set-Cookie", "FedAuth=" + cookie + "; path=/; HttpOnly");
    send(ex, 200, "{}");
  }

  private boolean signedIn(String cookies) {
    Matcher m = Pattern.compile("(?:^|;\\s*)FedAuth=([^;]+)").matcher(cookies == null ? "" : cookies);
    return m.find() && fedAuth.contains(m.group(1).trim());
  }

  private void sharePointRest(HttpExchange ex, String host, String rest) throws IOException {
    String path = URLDecoder.decode(rest.replace("+", "%2B"), StandardCharsets.UTF_8);
    String site = host + path.substring(0, path.indexOf("/_api/web/"));
    String api = base() + site + "/_api/web";
    Matcher m = Pattern.compile(".*/_api/web/lists/getbytitle\\('((?:[^']|'')*)'\\)(?:/items\\('?(\\d+)'?\\))?/(roleassignments|versions)(?:/getbyprincipalid\\((\\d+)\\)/member)?",
        Pattern.CASE_INSENSITIVE).matcher(path);
    if (!m.matches()) {
      throw new IllegalArgumentException("No such endpoint: " + rest);
    }
    String title = m.group(1).replace("''", "'");
    File list = new File(root, site + "/Lists/" + title);
    if (!list.isDirectory() || m.group(2) != null && !new File(list, m.group(2) + ".properties").isFile()) {
      send(ex, 404, "{\"error\":{\"code\":\"-2130575338, System.ArgumentException\",\"message\":{\"lang\":\"en-US\",\"value\":"
          + JsonReader.quote(list.isDirectory() ? "Item does not exist. It may have been deleted by another user." : "List '" + title + "' does not exist at site with URL '" + base() + site + "'.") + "}}}");
      return;
    }
    StringBuilder out = new StringBuilder();
    if (m.group(3).equalsIgnoreCase("versions")) {
      File older = new File(list, ".versions/" + m.group(2));
      List<File> all = new ArrayList<File>(older.isDirectory() ? list(older) : List.of());
      all.add(new File(list, m.group(2) + ".properties"));
      for (File v : all) {
        java.util.Properties item = load(v);
        out.append(out.length() > 0 ? "," : "").append("{\"__metadata\":{\"type\":\"SP.ListItemVersion\"},\"VersionLabel\":\"")
            .append(v.getName().endsWith(".properties") ? all.size() + ".0" : v.getName()).append('"');
        for (String name : new java.util.TreeSet<String>(item.stringPropertyNames())) {
          out.append(',').append(JsonReader.quote(name.replaceFirst("^ows_", ""))).append(':').append(item.getProperty(name).startsWith("{")
              ? item.getProperty(name) : JsonReader.quote(item.getProperty(name)));
        }
        out.append('}');
      }
      send(ex, 200, "{\"d\":{\"results\":[" + out + "]}}");
      return;
    }
    String assignments = api + "/lists/getbytitle('" + title.replace("'", "''") + "')" + (m.group(2) == null ? "" : "/items(" + m.group(2) + ")") + "/roleassignments";
    File users = new File(root, site + "/_users");
    for (File f : users.isDirectory() ? list(users) : new ArrayList<File>()) {
      java.util.Properties u = load(f);
      String id = u.getProperty("ID", "");
      if (u.getProperty("Roles", "").isEmpty() || m.group(4) != null && !m.group(4).equals(id)) {
        continue;
      }
      String login = f.getName().replace(".properties", "");
      out.append(m.group(4) != null ? "" : out.length() > 0 ? "," : "").append(m.group(4) != null
          ? "{\"__metadata\":{\"type\":\"SP.User\"},\"Id\":" + id + ",\"LoginName\":" + JsonReader.quote(login) + ",\"Title\":"
              + JsonReader.quote(u.getProperty("Name", "")) + ",\"Email\":" + JsonReader.quote(u.getProperty("Email", "")) + "}"
          : "{\"__metadata\":{\"type\":\"SP.RoleAssignment\"},\"Member\":{\"__deferred\":{\"uri\":" + JsonReader.quote(assignments + "/getbyprincipalid(" + id + ")/member")
              + "}},\"RoleDefinitionBindings\":{\"__deferred\":{\"uri\":" + JsonReader.quote(assignments + "/getbyprincipalid(" + id + ")/roledefinitionbindings")
              + "}},\"PrincipalId\":" + id + "}");
    }
    if (m.group(4) != null && out.length() == 0) {
      send(ex, 404, "{\"error\":{\"code\":\"-2146232832, Microsoft.SharePoint.SPException\",\"message\":{\"lang\":\"en-US\",\"value\":\"Can not find the principal with id: "
          + m.group(4) + ".\"}}}");
      return;
    }
    send(ex, 200, m.group(4) != null ? "{\"d\":" + out + "}" : "{\"d\":{\"results\":[" + out + "]}}");
  }

  /**
   * A field's values in a list item's versions, newest first (the Lists web service's
   * GetVersionCollection): the item's file, then its older copies in the list's
   * .versions/ID/LABEL; the field Version is the version's label unless the item holds one.
   */
  private void versionCollection(HttpExchange ex, File list, String id, String field) throws IOException {
    File current = new File(list, id + ".properties");
    if (!current.isFile()) {
      soap(ex, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Exception of type 'Microsoft.SharePoint.SoapServer.SoapServerException' was thrown.</faultstring>"
          + "<detail><errorstring xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">" + (list.isDirectory() ? "Item does not exist. It may have been deleted by another user."
              : "List does not exist.") + "</errorstring></detail></soap:Fault>");
      return;
    }
    File older = new File(list, ".versions/" + id);
    List<File> all = new ArrayList<File>(older.isDirectory() ? list(older) : List.of());
    all.add(current);
    StringBuilder out = new StringBuilder("<GetVersionCollectionResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><GetVersionCollectionResult><Versions>");
    for (int i = all.size() - 1; i >= 0; i--) {
      java.util.Properties item = load(all.get(i));
      String value = item.getProperty("ows_" + field, field.equals("Version") ? (i == all.size() - 1 ? all.size() + ".0" : all.get(i).getName()) : "");
      out.append("<Version ").append(field.replaceAll("[^A-Za-z0-9_]", "_")).append("=\"").append(value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"))
          .append("\" Modified=\"").append(java.time.Instant.ofEpochMilli(all.get(i).lastModified())).append("\" Editor=\"\"/>");
    }
    soap(ex, 200, out.append("</Versions></GetVersionCollectionResult></GetVersionCollectionResponse>").toString());
  }

  /**
   * The items of a document library (a folder of the site beside Lists), or of its subfolder that
   * the query's Folder names: each file or folder in name order that the query's Eq conditions take, numbered from 1, with its name,
   * path, size, type (FSObjType 1 and content type Folder for a folder) and URL as lookup values (ID;#value).
   */
  private void libraryItems(HttpExchange ex, File library, org.w3c.dom.Document request) throws IOException {
    String folder = text(request, "Folder");
    File from = folder.isEmpty() || !new File(library, folder).isDirectory() ? library : new File(library, folder);
    StringBuilder out = new StringBuilder();
    List<File> files = list(from);
    for (int i = 0; i < files.size(); i++) {
      File f = files.get(i);
      String id = String.valueOf(i + 1);
      java.util.Properties item = new java.util.Properties();
      item.setProperty("ows_ID", id);
      item.setProperty("ows_Title", f.getName());
      item.setProperty("ows_FileLeafRef", id + ";#" + f.getName());
      item.setProperty("ows_FileRef", id + ";#" + relative(f));
      item.setProperty("ows_FSObjType", id + ";#" + (f.isDirectory() ? 1 : 0));
      item.setProperty("ows_File_x0020_Type", f.isDirectory() || !f.getName().contains(".") ? "" : f.getName().substring(f.getName().lastIndexOf('.') + 1));
      item.setProperty("ows_File_x0020_Size", id + ";#" + (f.isDirectory() ? "" : f.length()));
      item.setProperty("ows_EncodedAbsUrl", base() + relative(f).replace(" ", "%20"));
      item.setProperty("ows_LinkFilename", f.getName());
      item.setProperty("ows_ContentType", f.isDirectory() ? "Folder" : "Document");
      item.setProperty("ows_Modified", java.time.Instant.ofEpochMilli(f.lastModified()).toString());
      out.append(matches(item, request) ? row(item) : "");
    }
    soap(ex, 200, "<GetListItemsResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><GetListItemsResult><listitems xmlns:rs=\"urn:schemas-microsoft-com:rowset\" "
        + "xmlns:z=\"#RowsetSchema\"><rs:data ItemCount=\"" + out.toString().split("<z:row", -1).length + "\">" + out + "</rs:data></listitems></GetListItemsResult></GetListItemsResponse>");
  }

  /**
   * Whether the list item has the values the query's Eq conditions (CAML) ask for (of a lookup
   * value ID;#value, the value); true when the query has none.
   */
  private static boolean matches(java.util.Properties item, org.w3c.dom.Document request) {
    org.w3c.dom.NodeList eq = request.getElementsByTagName("Eq");
    for (int i = 0; i < eq.getLength(); i++) {
      org.w3c.dom.Element e = (org.w3c.dom.Element) eq.item(i);
      String field = ((org.w3c.dom.Element) e.getElementsByTagName("FieldRef").item(0)).getAttribute("Name");
      String have = String.valueOf(item.getProperty("ows_" + field));
      if (!e.getElementsByTagName("Value").item(0).getTextContent().equals(have.substring(have.indexOf(";#") < 0 ? 0 : have.indexOf(";#") + 2))) {
        return false;
      }
    }
    return true;
  }

  /**
   * The FrontPage RPC's put document (author.dll): the first line of the body is the form
   * (method, document=[document_name=PATH;...]), the rest the file, written to PATH of the site;
   * the answer is the RPC packet with the document's name and its size and time as meta_info.
   */
  private void putDocument(HttpExchange ex, File site, byte[] body) throws IOException {
    int end = 0;
    while (end < body.length && body[end] != '\n') {
      end++;
    }
    String form = URLDecoder.decode(new String(body, 0, end, StandardCharsets.US_ASCII), StandardCharsets.UTF_8);
    Matcher name = Pattern.compile("document_name=([^;\\]]*)").matcher(form);
    StringBuilder out = new StringBuilder("<html><head><title>vermeer RPC packet</title></head>\n<body>\n<p>method=" + param(form, "method", "") + "\n");
    if (!param(form, "method", "").startsWith("put document") || !name.find()) {
      out.append("<p>status=\n<ul>\n<li>status=589826\n<li>osstatus=0\n<li>msg=The request is not a put document of a document name.\n</ul>\n");
    } else {
      File f = new File(site, name.group(1));
      f.getParentFile().mkdirs();
      write(f, java.util.Arrays.copyOfRange(body, Math.min(end + 1, body.length), body.length));
      out.append("<p>message=successfully put document '").append(name.group(1)).append("' as '").append(name.group(1)).append("'\n<p>document=\n<ul>\n<li>document_name=")
          .append(name.group(1)).append("\n<li>meta_info=\n<ul>\n<li>vti_filesize\n<li>IR|").append(f.length()).append("\n<li>vti_timelastmodified\n<li>TR|")
          .append(java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.Instant.ofEpochMilli(f.lastModified()).atOffset(java.time.ZoneOffset.UTC)))
          .append("\n</ul>\n</ul>\n");
    }
    byte[] data = out.append("</body>\n</html>\n").toString().getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "application/x-vermeer-rpc");
    ex.sendResponseHeaders(200, data.length);
    try (OutputStream o = ex.getResponseBody()) {
      o.write(data);
    }
  }

  /**
   * The versions of a file (given by its URL here): the older ones kept in .versions/NAME/LABEL
   * beside it, then the file itself as the current version.
   */
  private void versions(HttpExchange ex, String url) throws IOException {
    File f = new File(root, URLDecoder.decode(url.substring(Math.min(url.length(), base().length())), StandardCharsets.UTF_8));
    if (!url.startsWith(base()) || !f.isFile()) {
      soap(ex, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Exception of type 'Microsoft.SharePoint.SoapServer.SoapServerException' was thrown.</faultstring>"
          + "<detail><errorstring xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">The system cannot find the file specified.</errorstring></detail></soap:Fault>");
      return;
    }
    File older = new File(f.getParentFile(), ".versions/" + f.getName());
    List<File> all = new ArrayList<File>(older.isDirectory() ? List.of(older.listFiles()) : List.of());
    all.sort((a, b) -> a.getName().compareTo(b.getName()));
    StringBuilder out = new StringBuilder("<GetVersionsResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><GetVersionsResult><results>");
    all.add(f);
    for (File v : all) {
      String label = v == f ? "@" + all.size() + ".0" : v.getName();
      out.append("<result version=\"").append(label).append("\" url=\"").append(base()).append(relative(v)).append("\" created=\"")
          .append(java.time.Instant.ofEpochMilli(v.lastModified()).toString()).append("\" createdBy=\"").append(Files.getOwner(v.toPath()).getName())
          .append("\" size=\"").append(v.length()).append("\" comments=\"\"/>");
    }
    soap(ex, 200, out.append("</results></GetVersionsResult></GetVersionsResponse>").toString());
  }

  /**
   * The site's users (each _users/LOGIN.properties: ID, Name, Email, Notes, Sid, IsSiteAdmin,
   * IsDomainGroup, Groups and Roles as comma lists), all or those of a group or role.
   */
  private void users(HttpExchange ex, File folder, String action, String group, String role) throws IOException {
    StringBuilder out = new StringBuilder();
    boolean found = action.endsWith("Site");
    for (File f : folder.isDirectory() ? list(folder) : new ArrayList<File>()) {
      java.util.Properties u = load(f);
      boolean inGroup = action.endsWith("Group") && List.of(u.getProperty("Groups", "").split(",")).contains(group);
      boolean inRole = action.endsWith("Role") && List.of(u.getProperty("Roles", "").split(",")).contains(role);
      found |= inGroup || inRole;
      if (action.endsWith("Site") || inGroup || inRole) {
        out.append("<User LoginName=\"").append(f.getName().replace(".properties", "")).append('"');
        for (String name : List.of("ID", "Sid", "Name", "Email", "Notes", "IsSiteAdmin", "IsDomainGroup")) {
          out.append(' ').append(name).append("=\"").append(u.getProperty(name, name.startsWith("Is") ? "False" : "").replace("&", "&amp;").replace("\"", "&quot;")).append('"');
        }
        out.append("/>");
      }
    }
    if (!found) {
      soap(ex, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Exception of type 'Microsoft.SharePoint.SoapServer.SoapServerException' was thrown.</faultstring>"
          + "<detail><errorstring xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">" + (action.endsWith("Group") ? "Group" : "Role") + " cannot be found.</errorstring></detail></soap:Fault>");
      return;
    }
    soap(ex, 200, "<" + action + "Response xmlns=\"http://schemas.microsoft.com/sharepoint/soap/directory/\"><" + action + "Result><" + action + "><Users>" + out
        + "</Users></" + action + "></" + action + "Result></" + action + "Response>");
  }

  private static String listXml(File folder) throws IOException {
    StringBuilder xml = new StringBuilder("<ListProperties");
    java.util.Properties props = load(new File(folder, ".list.properties"));
    for (String name : new java.util.TreeSet<String>(props.stringPropertyNames())) {
      xml.append(' ').append(name).append("=\"").append(props.getProperty(name).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
    }
    return xml.append("/>").toString();
  }

  private static java.util.Properties load(File f) throws IOException {
    java.util.Properties props = new java.util.Properties();
    if (f.isFile()) {
      try (java.io.InputStream in = new java.io.FileInputStream(f)) {
        props.load(in);
      }
    }
    return props;
  }

  private static void store(File f, java.util.Properties props) throws IOException {
    try (OutputStream o = new java.io.FileOutputStream(f)) {
      props.store(o, null);
    }
  }

  private static List<java.util.Properties> items(File folder) throws IOException {
    new File(folder, ".deleted").mkdirs();
    List<java.util.Properties> found = new ArrayList<java.util.Properties>();
    for (int id = 1; id <= folder.list().length + new File(folder, ".deleted").list().length; id++) {
      File f = new File(folder, id + ".properties");
      if (f.isFile()) {
        java.util.Properties item = new java.util.Properties();
        try (java.io.InputStream in = new java.io.FileInputStream(f)) {
          item.load(in);
        }
        found.add(item);
      }
    }
    return found;
  }

  private static String row(java.util.Properties item) {
    StringBuilder row = new StringBuilder("<z:row");
    for (String name : new java.util.TreeSet<String>(item.stringPropertyNames())) {
      row.append(' ').append(name).append("=\"").append(item.getProperty(name).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
    }
    return row.append("/>").toString();
  }

  private static String text(org.w3c.dom.Document doc, String name) {
    org.w3c.dom.NodeList found = doc.getElementsByTagName(name);
    return found.getLength() == 0 ? "" : found.item(0).getTextContent();
  }

  private static void soap(HttpExchange ex, int status, String body) throws IOException {
    byte[] data = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
        + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
    ex.sendResponseHeaders(status, data.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(data);
    }
  }

  private List<File> list(File folder) {
    List<File> files = new ArrayList<File>();
    File[] all = folder.listFiles();
    if (all == null) {
      throw new IllegalArgumentException("No such folder: " + relative(folder));
    }
    java.util.Arrays.sort(all);
    for (File f : all) {
      if (!f.getName().startsWith(".")) {
        files.add(f);
      }
    }
    return files;
  }

  private String relative(File f) {
    return root.toPath().relativize(f.toPath()).toString().replace('\\', '/');
  }

  private String id(File f) {
    return f.equals(root) ? "root" : Base64.getUrlEncoder().withoutPadding().encodeToString(relative(f).getBytes(StandardCharsets.UTF_8));
  }

  private File file(String id) {
    if (id.isEmpty() || id.equals("root") || id.equals("0")) {
      return root;
    }
    File f = new File(root, new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
    if (!f.exists()) {
      throw new IllegalArgumentException("No item has the id " + id);
    }
    return f;
  }

  private static void write(File f, byte[] data) throws IOException {
    Files.write(f.toPath(), data);
  }

  private static void copy(File from, File to) throws IOException {
    if (from.isDirectory()) {
      to.mkdirs();
      for (File c : from.listFiles()) {
        copy(c, new File(to, c.getName()));
      }
    } else {
      Files.copy(from.toPath(), to.toPath());
    }
  }

  private static void delete(File f) throws IOException {
    if (f.isDirectory()) {
      for (File c : f.listFiles()) {
        delete(c);
      }
    }
    if (!f.delete()) {
      throw new IllegalArgumentException("No such item: " + f.getName());
    }
  }

  /**
   * The value of the first "name": "value" (or "name": ["value") in JSON text, or "".
   */
  private static String field(String json, String name) {
    return field(json, name, false);
  }

  private static String field(String json, String name, boolean array) {
    Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*" + (array ? "\\[\\s*" : "") + "\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
    return m.find() ? Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(m.group(1).replace("\\/", "/").replace("\\\"", "\""))
        .replaceAll(u -> Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(u.group(1), 16)))) : "";
  }

  private static String param(String query, String name, String def) {
    for (String p : query.split("&")) {
      if (p.startsWith(name + "=")) {
        return URLDecoder.decode(p.substring(name.length() + 1), StandardCharsets.UTF_8);
      }
    }
    return def;
  }

  /**
   * The content of the multipart/form-data part of the name.
   */
  private static String part(String body, String name) {
    int at = body.indexOf("name=\"" + name + "\"");
    if (at < 0) {
      throw new IllegalArgumentException("The request has no " + name + " part.");
    }
    int start = body.indexOf("\r\n\r\n", at) + 4;
    int end = body.indexOf("\r\n--", start);
    return body.substring(start, end);
  }

  private void sendFile(HttpExchange ex, File f) throws IOException {
    if (!f.isFile()) {
      throw new IllegalArgumentException("No such file: " + relative(f));
    }
    ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
    byte[] data = Files.readAllBytes(f.toPath());
    ex.sendResponseHeaders(200, data.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(data);
    }
  }

  private static void send(HttpExchange ex, int status, String json) throws IOException {
    byte[] data = json.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
    ex.sendResponseHeaders(status, status == 204 ? -1 : data.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(status == 204 ? new byte[0] : data);
    }
  }
}
