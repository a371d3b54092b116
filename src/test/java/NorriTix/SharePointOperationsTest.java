package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;

/**
 * The SharePoint operations run by name from a script against the drive stand-in's Lists and
 * Versions web services.
 */
class SharePointOperationsTest {
  @TempDir
  File dir;
  DriveServices services;
  String site;
  boolean bearer = true;
  /** The "connection" object of the script's context, if any. */
  Object connection;

  @BeforeEach
  void start() throws Exception {
    services = new DriveServices(dir);
    new File(services.root, "contoso.sharepoint.com/sites/team/Lists/Tasks").mkdirs();
    site = services.drive.base() + "contoso.sharepoint.com/sites/team";
  }

  @AfterEach
  void stop() {
    services.stop();
  }

  /** Calls the operation from a script; an input named more than once takes each value in turn. */
  List<AttributeSet> call(String op, String... input) throws Exception {
    RsbScriptBuilder builder = new RsbScriptBuilder(null);
    builder.parse("test.rsb", "test.rsb", "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:call op=\"NorriTix." + op + "\"><api:push/></api:call></api:script>", null, null);
    List<AttributeSet> items = new ArrayList<AttributeSet>();
    ConnectionContext ctx = new ConnectionContext((c, item) -> items.add(item));
    ctx.setObject("connection", connection);
    Map<String, ArrayList<String>> values = new LinkedHashMap<String, ArrayList<String>>();
    values.put("siteurl", new ArrayList<String>(List.of(site)));
    if (bearer) {
      values.put("accesstoken", new ArrayList<String>(List.of("Bearer " + services.token)));
    }
    for (int i = 0; i < input.length; i += 2) {
      values.computeIfAbsent(input[i], k -> new ArrayList<String>()).add(input[i + 1]);
    }
    for (Map.Entry<String, ArrayList<String>> e : values.entrySet()) {
      ctx.getItem("_input").setValues(e.getKey(), e.getValue());
    }
    builder.execute(ctx);
    return items;
  }

  @Test
  void signsInToSharePointOnlineAndSendsTheSitesCookies() throws Exception {
    System.setProperty(ServiceHosts.SETTING, services.signIn.url("/"));
    bearer = false;
    File users = new File(services.root, "contoso.sharepoint.com/sites/team/_users");
    users.mkdirs();
    java.nio.file.Files.write(new File(users, "ada.properties").toPath(), "ID=1\nName=Ada\nRoles=Full Control\n".getBytes());
    call("AddListItemOperation", "list", "Tasks", "name", "Title", "value", "Online", "edition", "online", "user", "ada@contoso.example", "password", "secret");
    assertEquals("Online", call("ListItemsOperation", "list", "Tasks", "internalname", "Title", "edition", "online", "user", "ada@contoso.example", "password", "secret")
        .get(0).getAttr("Title"));
    assertEquals("1", call("RoleAssignmentsOperation", "edition", "online", "user", "ada@contoso.example", "password", "secret", "listname", "Tasks").get(0)
        .getAttr("principalid"));
    RSBException ex = assertThrows(RSBException.class, () -> call("ListItemsOperation", "list", "Tasks", "edition", "online", "user", "ada@contoso.example", "password", "wrong"));
    assertEquals(true, ex.getMessage().contains("Authentication Failure (The entered and stored passwords do not match.)"), ex.getMessage());
    ex = assertThrows(RSBException.class, () -> call("ListItemsOperation", "list", "Tasks", "user", "ada@contoso.example", "password", "secret"));
    assertEquals(true, ex.getMessage().contains("401"), ex.getMessage());
    assertEquals("Online", call("ListItemsOperation", "list", "Tasks", "internalname", "Title", "edition", "online", "usesso", "true", "user", "bob@fabrikam.example",
        "password", "pw2").get(0).getAttr("Title"));
    ex = assertThrows(RSBException.class, () -> call("ListItemsOperation", "list", "Tasks", "edition", "online", "usesso", "true", "user", "bob@fabrikam.example",
        "password", "pw3"));
    assertEquals(true, ex.getMessage().contains("The security token could not be authenticated or authorized."), ex.getMessage());
  }

  @Test
  void loginOperationSignsInOnlineAndThroughAdfs() throws Exception {
    System.setProperty(ServiceHosts.SETTING, services.signIn.url("/"));
    bearer = false;
    call("AddListItemOperation", "list", "Tasks", "name", "Title", "value", "Mine", "edition", "online", "user", "ada@contoso.example", "password", "secret");
    AttributeSet login = call("BasicAuthOperation", "edition", "SharePoint Online", "user", "ada@contoso.example", "password", "secret").get(0);
    assertEquals(true, login.getAttr("cookie").contains("FedAuth=") && login.getAttr("expires").matches("\\d+"), login.getAttr("cookie"));
    assertEquals("Mine", call("ListItemsOperation", "list", "Tasks", "internalname", "Title", "cookies", login.getAttr("cookie")).get(0).getAttr("Title"));
    RSBException ex = assertThrows(RSBException.class, () -> call("BasicAuthOperation", "user", "ada@contoso.example", "password", "wrong"));
    assertEquals(true, ex.getMessage().contains("Authentication Failure"), ex.getMessage());
    HttpsTest.keytool("-genkeypair", "-alias", "site", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=site", "-ext", "SAN=ip:127.0.0.1",
        "-storetype", "PKCS12", "-keystore", new File(dir, "site.p12").getPath(), "-storepass", "changeit");
    javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
    kmf.init(HttpsTest.load(new File(dir, "site.p12")), "changeit".toCharArray());
    javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
    tls.init(kmf.getKeyManagers(), null, null);
    String http = site;
    String https = services.drive.httpsBase(tls) + "contoso.sharepoint.com/sites/team";
    site = https;
    String[] adfs = {"edition", "SharePoint OnPremise", "SSOLoginUrl", services.signIn.url("/adfs/services/trust/2005/usernamemixed"), "SSOProperties",
        "RelyingParty=urn:sharepoint:team", "SSLServerCert", "*", "user", "ada@contoso.example"};
    login = call("BasicAuthOperation", concat(adfs, "password", "secret")).get(0);
    site = http;
    assertEquals("Mine", call("ListItemsOperation", "list", "Tasks", "internalname", "Title", "edition", "sharepointonpremise", "usesso", "true",
        "cookies", login.getAttr("cookie")).get(0).getAttr("Title"));
    site = https;
    ex = assertThrows(RSBException.class, () -> call("BasicAuthOperation", concat(adfs, "password", "wrong")));
    assertEquals(true, ex.getMessage().contains("The security token could not be authenticated or authorized."), ex.getMessage());
    ex = assertThrows(RSBException.class, () -> call("BasicAuthOperation", "edition", "SharePoint OnPremise", "user", "ada", "password", "secret"));
    assertEquals(true, ex.getMessage().contains("The SSOLoginUrl must be specified to use SharePoint premise ADFS Authentication."), ex.getMessage());
  }

  static String[] concat(String[] a, String... b) {
    String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, all, a.length, b.length);
    return all;
  }

  @Test
  void insertsListItemsAndReadsThemBackInPages() throws Exception {
    List<AttributeSet> added = call("AddListItemOperation", "list", "Tasks", "name", "Title", "value", "Write <the> report", "name", "Priority", "value", "2");
    assertEquals("1", added.get(1).getAttr("id"));
    call("AddListItemOperation", "list", "Tasks", "name", "Title", "value", "Mine");
    List<AttributeSet> page = call("ListItemsOperation", "list", "Tasks", "internalname", "ID", "internalname", "Title", "internalname", "Priority", "maxresults", "1");
    assertEquals(1, page.size());
    assertEquals("Write <the> report|2", page.get(0).getAttr("Title") + "|" + page.get(0).getAttr("Priority"));
    List<AttributeSet> next = call("ListItemsOperation", "list", "Tasks", "internalname", "ID", "internalname", "Title", "itemmarker", page.get(0).getAttr("itemmarker"));
    assertEquals("2|Mine", next.get(0).getAttr("ID") + "|" + next.get(0).getAttr("Title"));
    List<AttributeSet> one = call("SharePointListOperation", "list", "Tasks", "itemid", "2");
    assertEquals("1 2 null", one.size() + " " + one.get(0).getAttr("ID") + " " + one.get(0).getAttr("Priority"));
    assertEquals(0, call("SharePointListOperation", "list", "Tasks", "itemid", "9").size());
    RSBException ex = assertThrows(RSBException.class, () -> call("ListItemsOperation", "list", "Missing"));
    assertEquals(true, ex.getMessage().contains("List does not exist."));
  }

  @Test
  void runsTheOtherListAndDocumentOperations() throws Exception {
    call("AddListItemOperation", "list", "Tasks", "name", "Title", "value", "With files");
    File attachments = new File(services.root, "contoso.sharepoint.com/sites/team/Lists/Tasks/Attachments/1");
    attachments.mkdirs();
    java.nio.file.Files.write(new File(attachments, "plan.txt").toPath(), "plan".getBytes());
    List<AttributeSet> found = call("ListItemAttachments", "list", "Tasks", "itemid", "1");
    assertEquals("plan.txt " + services.drive.base() + "contoso.sharepoint.com/sites/team/Lists/Tasks/Attachments/1/plan.txt",
        found.get(0).getAttr("name") + " " + found.get(0).getAttr("url"));
    RSBException ex = assertThrows(RSBException.class, () -> call("ListItemAttachments", "list", "Tasks"));
    assertEquals("07007", ex.getCode());
    File library = new File(services.root, "contoso.sharepoint.com/sites/team/Documents");
    new File(library, ".versions/plan.txt").mkdirs();
    java.nio.file.Files.write(new File(library, ".versions/plan.txt/1.0").toPath(), "old".getBytes());
    java.nio.file.Files.write(new File(library, "plan.txt").toPath(), "newer".getBytes());
    List<AttributeSet> versions = call("VersionListOperation", "library", "Documents", "file", "plan.txt");
    assertEquals("1.0 3;@2.0 5", versions.get(0).getAttr("version") + " " + versions.get(0).getAttr("size") + ";"
        + versions.get(1).getAttr("version") + " " + versions.get(1).getAttr("size"));
    assertThrows(RSBException.class, () -> call("VersionListOperation", "library", "Documents", "file", "none.txt"));
    call("CreateTableOperation", "list", "Projects", "ColumnName", "Budget", "ColumnType", "decimal", "Required", "true");
    call("UpdateListOperation", "list", "Projects", "description", "Team projects");
    File list = new File(services.root, "contoso.sharepoint.com/sites/team/Lists/Projects");
    String fields = new String(java.nio.file.Files.readAllBytes(new File(list, ".fields.properties").toPath()));
    assertEquals(true, fields.contains("Type\\=\"Number\"") && fields.contains("Required\\=\"TRUE\""), fields);
    assertEquals(true, new String(java.nio.file.Files.readAllBytes(new File(list, ".list.properties").toPath())).contains("Description=Team projects"));
    call("AddListItemOperation", "list", "Projects", "name", "Budget", "value", "1200");
    assertEquals("1200", call("ListItemsOperation", "list", "Projects", "internalname", "Budget").get(0).getAttr("Budget"));
    ex = assertThrows(RSBException.class, () -> call("CreateTableOperation", "list", "Projects"));
    assertEquals(true, ex.getMessage().contains("already exists"));
    File users = new File(services.root, "contoso.sharepoint.com/sites/team/_users");
    users.mkdirs();
    java.nio.file.Files.write(new File(users, "ada.properties").toPath(), "ID=7\nName=Ada\nEmail=ada@example.com\nGroups=Owners,Members\nIsSiteAdmin=True\n".getBytes());
    java.nio.file.Files.write(new File(users, "alan.properties").toPath(), "ID=8\nName=Alan\nGroups=Members\n".getBytes());
    List<AttributeSet> owners = call("UserListOperation", "group", "Owners");
    assertEquals("1 7 Ada ada@example.com ada true", owners.size() + " " + owners.get(0).getAttr("id") + " " + owners.get(0).getAttr("name") + " "
        + owners.get(0).getAttr("email") + " " + owners.get(0).getAttr("loginname") + " " + owners.get(0).getAttr("issiteadmin"));
    assertEquals(2, call("UserListOperation").size());
    assertThrows(RSBException.class, () -> call("UserListOperation", "group", "Nobody"));
    assertEquals("True", call("RoleLoginOperation", "role", "Contribute", "loginname", "alan").get(0).getAttr("Result"));
    assertEquals("Alan", call("UserListOperation", "role", "Contribute").get(0).getAttr("name"));
    assertThrows(RSBException.class, () -> call("RoleLoginOperation", "role", "Contribute", "loginname", "nobody"));
    List<AttributeSet> record = call("UserRecordOperation", "role", "Read", "loginname", "grace", "name", "Grace", "email", "grace@example.com");
    assertEquals("grace Grace Read True", record.get(0).getAttr("loginname") + " " + record.get(0).getAttr("name") + " " + record.get(0).getAttr("role") + " "
        + record.get(0).getAttr("Result"));
    List<AttributeSet> readers = call("UserListOperation", "role", "Read");
    assertEquals("9 Grace grace@example.com", readers.get(0).getAttr("id") + " " + readers.get(0).getAttr("name") + " " + readers.get(0).getAttr("email"));
    List<AttributeSet> joined = call("AddUserOperation", "group", "Owners", "loginname", "linus", "name", "Linus", "email", "linus@example.com", "loginname", "ken",
        "name", "Ken");
    assertEquals("linus Linus linus@example.com True", joined.get(0).getAttr("loginname") + " " + joined.get(0).getAttr("name") + " "
        + joined.get(0).getAttr("email") + " " + joined.get(0).getAttr("Result"));
    owners = call("UserListOperation", "group", "Owners");
    assertEquals("Ada Ken Linus", owners.get(0).getAttr("name") + " " + owners.get(1).getAttr("name") + " " + owners.get(2).getAttr("name"));
  }

  @Test
  void uploadsAndDownloadsDocuments() throws Exception {
    byte[] mine = "Grüße, <mine> \u0000\u00ff".getBytes(java.nio.charset.StandardCharsets.UTF_8);
    File local = new File(dir, "mine.bin");
    java.nio.file.Files.write(local.toPath(), mine);
    List<AttributeSet> added = call("AddDocumentOperation", "library", "Documents", "remotefile", "mine/Grüße file.bin", "localfile", local.getPath(), "comment", "first");
    assertEquals("true", added.get(0).getAttr("result"));
    assertEquals(true, new File(services.root, "contoso.sharepoint.com/sites/team/Documents/mine/Grüße file.bin").isFile());
    File back = new File(dir, "back.bin");
    assertEquals("true", call("DownloadDocumentOperation", "remotefile", "Documents/mine/Grüße file.bin", "localfile", back.getPath()).get(0).getAttr("result"));
    assertEquals(new String(mine, java.nio.charset.StandardCharsets.UTF_8), new String(java.nio.file.Files.readAllBytes(back.toPath()), java.nio.charset.StandardCharsets.UTF_8));
    assertThrows(RSBException.class, () -> call("DownloadDocumentOperation", "remotefile", "Documents/none.bin", "localfile", back.getPath()));
    // a local file that cannot be written (here a folder) fails the download instead of reporting it done
    assertThrows(RSBException.class, () -> call("DownloadDocumentOperation", "remotefile", "Documents/mine/Grüße file.bin", "localfile", dir.getPath()));
    for (String op : new String[] {"SharePointFileOperation", "SharePointFileOperation2"}) {
      List<AttributeSet> files = call(op, "library", "Documents", "subfolder", "mine", "internalname", "FileLeafRef", "internalname", "File_x0020_Size");
      assertEquals("1;#Grüße file.bin 1;#" + mine.length, files.get(0).getAttr("FileLeafRef") + " " + files.get(0).getAttr("File_x0020_Size"));
    }
    assertEquals("mine", call("SharePointFileOperation", "library", "Documents", "internalname", "FileLeafRef").get(0).getAttr("FileLeafRef").substring(3));
    List<AttributeSet> one = call("SharePointListOperation", "list", "Documents", "itemid", "1");
    // the item is pushed under its file's URL as title, the folder flag from its content type
    assertEquals("1 " + site + "/Documents/mine true", one.size() + " " + one.get(0).getAttr("title") + " " + one.get(0).getAttr("isfolder"));
    List<AttributeSet> put = call("FileUploadOperation2", "library", "Documents", "name", "up.txt", "filecontent", "uploaded <text>", "ReturnID", "true", "list", "Documents");
    // the uploaded document's meta_info is pushed first (with result), then the item with its FileRef and list item ID
    assertEquals("2 true 15 Documents/up.txt 2", put.size() + " " + put.get(0).getAttr("result") + " " + put.get(0).getAttr("vti_filesize") + " "
        + put.get(1).getAttr("FileRef") + " " + put.get(1).getAttr("ID"));
    assertEquals("uploaded <text>", new String(java.nio.file.Files.readAllBytes(new File(services.root, "contoso.sharepoint.com/sites/team/Documents/up.txt").toPath())));
    File again = new File(dir, "again.bin");
    call("SharePointDownloadOperation", "library", "Documents", "remotefile", "mine/Grüße file.bin", "localfile", again.getPath());
    assertEquals(new String(mine, java.nio.charset.StandardCharsets.UTF_8), new String(java.nio.file.Files.readAllBytes(again.toPath()), java.nio.charset.StandardCharsets.UTF_8));
    assertThrows(RSBException.class, () -> call("SharePointDownloadOperation", "library", "Documents", "remotefile", "mine/Grüße file.bin", "localfile", dir.getPath()));
    RSBException ex = assertThrows(RSBException.class, () -> call("SharePointDownloadOperation", "library", "Documents", "localfile", again.getPath()));
    assertEquals(true, ex.getMessage().contains("The remote file must be specified."), ex.getMessage());
  }

  @Test
  void readsRoleAssignmentsMembersAndVersionsThroughRest() throws Exception {
    call("AddListItemOperation", "list", "Tasks", "name", "Title", "value", "Shared");
    File users = new File(services.root, "contoso.sharepoint.com/sites/team/_users");
    users.mkdirs();
    java.nio.file.Files.write(new File(users, "ada.properties").toPath(), "ID=7\nName=Ada\nEmail=ada@example.com\nRoles=Full Control\n".getBytes());
    java.nio.file.Files.write(new File(users, "alan.properties").toPath(), "ID=8\nName=Alan\n".getBytes());
    List<AttributeSet> found = call("RoleAssignmentsOperation", "user", "me", "password", "pw", "listname", "Tasks", "itemid", "1");
    assertEquals(1, found.size());
    assertEquals("7 " + site + "/_api/web/lists/getbytitle('Tasks')/items(1)/roleassignments/getbyprincipalid(7)/member", found.get(0).getAttr("principalid") + " "
        + found.get(0).getAttr("memberdeferred"));
    List<AttributeSet> member = call("RoleAssignmentMemberOperation", "user", "me", "password", "pw", "listname", "Tasks", "principalId", "7");
    assertEquals("7 ada Ada SP.User", member.get(0).getAttr("id") + " " + member.get(0).getAttr("loginname") + " " + member.get(0).getAttr("title") + " "
        + member.get(0).getAttr("type"));
    member = call("RoleAssignmentMemberOperation", "user", "me", "password", "pw", "memberdeferred", found.get(0).getAttr("memberdeferred"));
    assertEquals("Ada", member.get(0).getAttr("title"));
    File older = new File(services.root, "contoso.sharepoint.com/sites/team/Lists/Tasks/.versions/1");
    older.mkdirs();
    java.nio.file.Files.write(new File(older, "1.0").toPath(), ("ows_ID=1\nows_Title=Draft\nows_AssignedTo={\"__metadata\":{\"type\":\"SP.FieldUserValue\"},"
        + "\"LookupId\":7,\"LookupValue\":\"Ada\"}\n").getBytes());
    List<AttributeSet> versions = call("SharePointVersionsOperation", "user", "me", "password", "pw", "originaltablename", "Tasks", "itemid", "1",
        "internalname", "VersionLabel", "internalname", "Title", "internalname", "AssignedTo", "internalname", "AssignedTo");
    assertEquals("1.0 Draft Ada 7;2.0 Shared null null", versions.get(0).getAttr("VersionLabel") + " " + versions.get(0).getAttr("Title") + " "
        + versions.get(0).getAttr("AssignedTo") + " " + versions.get(0).getAttr("AssignedTo_id") + ";" + versions.get(1).getAttr("VersionLabel") + " "
        + versions.get(1).getAttr("Title") + " " + versions.get(1).getAttr("AssignedTo") + " " + versions.get(1).getAttr("AssignedTo_id"));
    List<AttributeSet> fields = call("FieldQueryOperation", "listid", "Tasks", "itemid", "1", "fieldName", "Title");
    assertEquals("2.0 Shared;1.0 Draft", fields.get(0).getAttr("Version") + " " + fields.get(0).getAttr("title") + ";" + fields.get(1).getAttr("Version") + " "
        + fields.get(1).getAttr("title"));
    RSBException missing = assertThrows(RSBException.class, () -> call("FieldQueryOperation", "listid", "Tasks", "itemid", "5", "fieldName", "Title"));
    assertEquals(true, missing.getMessage().contains("Item does not exist."), missing.getMessage());
    // the session raises only a 400 answer's error: the stand-in's 404 for an unknown principal gives no rows
    assertEquals(0, call("RoleAssignmentMemberOperation", "user", "me", "password", "pw", "listname", "Tasks", "principalId", "8").size());
    RSBException ex = assertThrows(RSBException.class, () -> call("RoleAssignmentsOperation", "user", "me", "password", "pw"));
    assertEquals(true, ex.getMessage().contains("An list name must be specified."), ex.getMessage());
  }

  @Test
  void createsListsWithTheirColumnsAndDeletesThem() throws Exception {
    File lists = new File(services.root, "contoso.sharepoint.com/sites/team/Lists");
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:rest:URI=" + new File(dir, "none.json") + ";Format=JSON")) {
      BehindLicence.query(c, "INSERT INTO [Cols#TEMP] (ColumnName, DisplayName, ColumnType, ColumnSize, Required) VALUES ('Venue', 'Where', 'varchar', 80, 'true'), (?, NULL, 'int', NULL, NULL)",
          "Seats");
      connection = c.unwrap(cdata.jdbc.rest.RESTConnection.class).getEngine().getProperties();
      List<AttributeSet> made = call("ListCreator", "list", "Events", "template", "Events", "description", "Team events", "enableattachments", "false", "columns", "Cols#TEMP");
      // the columns' CreateTableOperation pushes its item first
      assertEquals("2 Successfully created list Events true", made.size() + " " + made.get(1).getAttr("title") + " " + made.get(1).getAttr("result"));
      String props = new String(java.nio.file.Files.readAllBytes(new File(lists, "Events/.list.properties").toPath()));
      assertEquals(true, props.contains("ServerTemplate=106") && props.contains("Description=Team events") && props.contains("EnableAttachments=false"), props);
      String fields = new String(java.nio.file.Files.readAllBytes(new File(lists, "Events/.fields.properties").toPath()));
      assertEquals(true, fields.contains("DisplayName\\=\"Where\" MaxLength\\=\"80\" Name\\=\"Venue\" Required\\=\"TRUE\" Type\\=\"Text\"")
          && fields.contains("Name\\=\"Seats\" Type\\=\"Int\""), fields);
      // columns as XML text (one Row) and as JSON text (a row takes none of the row before's values); the same column twice makes UpdateList fail, so the new list is deleted again
      call("ListCreator", "list", "Notes", "template", "GenericList", "description", "-", "columns", "[{\"ColumnName\": \"Body\", \"ColumnSize\": 40}, {\"ColumnName\": \"Due\"}]");
      assertEquals(true, new String(java.nio.file.Files.readAllBytes(new File(lists, "Notes/.fields.properties").toPath())).contains("MaxLength\\=\"40\" Name\\=\"Body\""));
      assertEquals(true, new String(java.nio.file.Files.readAllBytes(new File(lists, "Notes/.fields.properties").toPath())).contains("DisplayName\\=\"Due\" Name\\=\"Due\""));
      call("ListCreator", "list", "Rooms", "template", "GenericList", "description", "-", "columns", "<Row><ColumnName>Room</ColumnName><ColumnSize>9</ColumnSize></Row>");
      assertEquals(true, new String(java.nio.file.Files.readAllBytes(new File(lists, "Rooms/.fields.properties").toPath())).contains("MaxLength\\=\"9\" Name\\=\"Room\""));
      RSBException ex = assertThrows(RSBException.class, () -> call("ListCreator", "list", "Twice", "template", "GenericList", "description", "-", "columns",
          "[{\"ColumnName\": \"A\"}, {\"ColumnName\": \"A\"}]"));
      assertEquals(true, ex.getMessage().contains("A duplicate field name"), ex.getMessage());
      assertEquals(false, new File(lists, "Twice").exists());
      assertThrows(RSBException.class, () -> call("ListCreator", "list", "Other", "template", "GenericList", "description", "-", "columns", "Unknown"));
    }
    assertEquals("Success", call("DeleteListOperation", "list", "Events").get(0).getAttr("Result"));
    assertEquals(false, new File(lists, "Events").exists());
    RSBException ex = assertThrows(RSBException.class, () -> call("DeleteListOperation", "list", "Events"));
    assertEquals(true, ex.getMessage().contains("List does not exist."), ex.getMessage());
  }

  @Test
  void renamesAFolderNamesTheClientAndExportsTheLists() throws Exception {
    File folder = new File(services.root, "contoso.sharepoint.com/sites/team/Documents/Drafts");
    folder.mkdirs();
    java.nio.file.Files.write(new File(folder, "plan.txt").toPath(), "plan".getBytes());
    AttributeSet renamed = call("UpdateFolderOperation", "name", "Documents/Drafts", "newname", "Final", "description", "Signed off", "permissions", "138612833").get(0);
    assertEquals("Documents/Final|Signed off|138612833", renamed.getAttr("name") + "|" + renamed.getAttr("description") + "|" + renamed.getAttr("permissions"));
    assertEquals("plan", new String(java.nio.file.Files.readAllBytes(new File(folder.getParentFile(), "Final/plan.txt").toPath())));
    // an input left out leaves the folder's value as it was
    assertEquals("Signed off", call("UpdateFolderOperation", "name", "Documents/Final").get(0).getAttr("description"));
    assertEquals("marsh <north>", call("UpdateFolderOperation", "name", "Documents/Final", "description", "marsh <north>").get(0).getAttr("description"));
    // a mask that is not a whole number is refused, and the folder keeps its own
    assertThrows(NumberFormatException.class, () -> call("UpdateFolderOperation", "name", "Documents/Final", "permissions", "all"));
    assertEquals("138612833", call("UpdateFolderOperation", "name", "Documents/Final").get(0).getAttr("permissions"));
    RSBException ex = assertThrows(RSBException.class, () -> call("UpdateFolderOperation", "name", "Documents/Drafts", "newname", "Again"));
    assertEquals(true, ex.getMessage().contains("The folder does not exist."), ex.getMessage());
    assertEquals("Reports", call("ClientNameOperation", "name", "Reports").get(0).getAttr("name"));
    assertEquals(true, new String(java.nio.file.Files.readAllBytes(new File(services.root, "contoso.sharepoint.com/sites/team/.client.properties").toPath()))
        .contains("ClientName=Reports"));
    List<AttributeSet> lists = call("ExportOperation");
    assertEquals("1 Tasks " + site + "/Lists/Tasks", lists.size() + " " + lists.get(0).getAttr("Title") + " " + lists.get(0).getAttr("Url"));
  }

  @Test
  void refreshesAnAddInTokenAtTheSitesRealm() throws Exception {
    System.setProperty(ServiceHosts.SETTING, services.signIn.url("/"));
    java.net.HttpURLConnection grant = (java.net.HttpURLConnection) new java.net.URL(services.signIn.url("/token")).openConnection();
    grant.setDoOutput(true);
    grant.getOutputStream().write("grant_type=client_credentials&client_id=app1&client_secret=sec1".getBytes());
    String refresh = new String(grant.getInputStream().readAllBytes()).replaceAll(".*\"refresh_token\":\"([^\"]+)\".*", "$1");
    AttributeSet tokens = call("SharePointRefreshOperation", "client_id", "app1", "client_secret", "sec1", "oauthrefreshtoken", refresh).get(0);
    assertEquals("app1 3600", services.signIn.accepts("Bearer " + tokens.getAttr("OAuthAccessToken")) + " " + tokens.getAttr("ExpiresIn"));
    assertThrows(RSBException.class, () -> call("SharePointRefreshOperation", "client_id", "app1", "client_secret", "sec1", "oauthrefreshtoken", "unknown"));
    // a token endpoint that answers an HTML error page
    com.sun.net.httpserver.HttpServer html = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
    html.createContext("/", ex -> HttpReadOptionsTest.send(ex, 500, "text/html", "<html><body>Server Error</body></html>".getBytes()));
    html.start();
    System.setProperty(ServiceHosts.SETTING, "http://127.0.0.1:" + html.getAddress().getPort() + "/");
    try {
      RSBException ex = assertThrows(RSBException.class, () -> call("SharePointRefreshOperation", "client_id", "app1", "client_secret", "sec1", "oauthrefreshtoken", refresh));
      assertEquals(true, ex.getMessage().contains("500 Internal Server Error"), ex.getMessage());
    } finally {
      html.stop(0);
    }
  }
}
