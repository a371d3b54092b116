package NorriTix;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The client of a site's users and groups (the UserGroup web service): listUsers reads the
 * site's users, or those of the group (UserGroup setting) or role (UserRole setting), and reports
 * each to the listener's addUser; assignRole gives a user a role of the site, and
 * addUsersToRole (addUsersToGroup) the users queued with addUser (login name, name, email, notes)
 * a role (a group) at once; setClientName names the client to the site, and updateFolder changes
 * the folders set with setFolderName (name, new name, description, permission mask) and reads
 * them back.
 */
public class SharePointConnectionV2 extends SharePointClient {
  private static final String USERS_NS = "http://schemas.microsoft.com/sharepoint/soap/directory/";
  private final ConnectionEventListener events;
  private final java.util.ArrayList<UserInfo> users = new java.util.ArrayList<UserInfo>();
  private final java.util.ArrayList<String[]> folders = new java.util.ArrayList<String[]>();

  public SharePointConnectionV2(ConnectionEventListener events) {
    this.events = events;
  }

  public void listUsers() throws TableException {
    String body;
    if (!StringUtils.isNullOrEmpty(config("UserGroup"))) {
      body = "<GetUserCollectionFromGroup xmlns=\"" + USERS_NS + "\"><groupName>" + escape(config("UserGroup")) + "</groupName></GetUserCollectionFromGroup>";
    } else if (!StringUtils.isNullOrEmpty(config("UserRole"))) {
      body = "<GetUserCollectionFromRole xmlns=\"" + USERS_NS + "\"><roleName>" + escape(config("UserRole")) + "</roleName></GetUserCollectionFromRole>";
    } else {
      body = "<GetUserCollectionFromSite xmlns=\"" + USERS_NS + "\"/>";
    }
    NodeList users = call(body).getElementsByTagName("User");
    for (int i = 0; i < users.getLength(); i++) {
      Element u = (Element) users.item(i);
      if (events != null) {
        events.addUser(u.getAttribute("Email"), u.getAttribute("ID"), StringUtils.toBoolean(u.getAttribute("IsDomainGroup"), false),
            StringUtils.toBoolean(u.getAttribute("IsSiteAdmin"), false), u.getAttribute("LoginName"), u.getAttribute("Name"), u.getAttribute("Notes"),
            u.getAttribute("Sid"));
      }
    }
  }

  /**
   * Gives the user with the login name the role (AddUserToRole).
   */
  public void assignRole(String role, String loginName) throws TableException {
    call("<AddUserToRole xmlns=\"" + USERS_NS + "\"><roleName>" + escape(role) + "</roleName><userName></userName><userLoginName>" + escape(loginName)
        + "</userLoginName><userEmail></userEmail><userNotes></userNotes></AddUserToRole>");
  }

  /**
   * Names the client to the site (SetClientName).
   */
  public void setClientName(String name) throws TableException {
    call("<SetClientName xmlns=\"" + USERS_NS + "\"><clientName>" + escape(name) + "</clientName></SetClientName>");
  }

  /**
   * Forgets the queued users and folders.
   */
  public void reset() {
    users.clear();
    folders.clear();
  }

  /**
   * The folder at the index: its name, description, permission mask and new name; the list grows
   * to hold it.
   */
  private String[] folder(int i) {
    while (folders.size() <= i) {
      folders.add(new String[] {"", "", "", ""});
    }
    return folders.get(i);
  }

  public void setFolderName(int i, String name) {
    folder(i)[0] = name;
  }

  public String getFolderName(int i) {
    return folder(i)[0];
  }

  public void setFolderDescription(int i, String description) {
    folder(i)[1] = description;
  }

  public String getFolderDescription(int i) {
    return folder(i)[1];
  }

  public void setFolderPermissions(int i, long mask) {
    folder(i)[2] = String.valueOf(mask);
  }

  public long getFolderPermissions(int i) {
    return StringUtils.toLong(folder(i)[2], 0);
  }

  public void setFolderNewName(int i, String name) {
    folder(i)[3] = name;
  }

  /**
   * Updates each folder (UpdateFolder: a path from the site, the new name, the description and
   * the permission mask, an empty one left as it is); the folder the answer describes becomes
   * its name, description and mask.
   */
  public void updateFolder() throws TableException {
    for (String[] f : folders) {
      Element answer = (Element) call("<UpdateFolder xmlns=\"" + USERS_NS + "\"><folderName>" + escape(f[0]) + "</folderName><newFolderName>" + escape(f[3])
          + "</newFolderName><description>" + escape(f[1]) + "</description><permissionMask>" + f[2] + "</permissionMask></UpdateFolder>")
          .getElementsByTagName("Folder").item(0);
      if (answer != null) {
        f[0] = answer.getAttribute("Name");
        f[1] = answer.getAttribute("Description");
        f[2] = answer.getAttribute("Permissions");
        f[3] = "";
      }
    }
  }

  /**
   * The answer to the body's call; a failure goes to the listener's onStatus as well.
   */
  private org.w3c.dom.Document call(String body) throws TableException {
    try {
      return parse(callService("UserGroup", body.substring(1, body.indexOf(' ')), body));
    } catch (TableException ex) {
      if (events != null) {
        events.onStatus(ex.getErrorCode(), ex.getMessage());
      }
      throw ex;
    }
  }

  public void addUser() {
    users.add(new UserInfo());
  }

  public void setUserLoginName(int i, String value) {
    users.get(i).loginName = value;
  }

  public void setUserName(int i, String value) {
    users.get(i).name = value;
  }

  public void setUserEmail(int i, String value) {
    users.get(i).email = value;
  }

  public void setUserNotes(int i, String value) {
    users.get(i).notes = value;
  }

  public String getUserLoginName(int i) {
    return i < users.size() ? users.get(i).loginName : null;
  }

  public String getUserName(int i) {
    return i < users.size() ? users.get(i).name : null;
  }

  public String getUserEmail(int i) {
    return i < users.size() ? users.get(i).email : null;
  }

  public String getUserNotes(int i) {
    return i < users.size() ? users.get(i).notes : null;
  }

  /**
   * Gives the queued users the role (AddUserCollectionToRole).
   */
  public void addUsersToRole(String role) throws TableException {
    call("<AddUserCollectionToRole xmlns=\"" + USERS_NS + "\"><roleName>" + escape(role) + "</roleName><usersInfoXml>" + usersXml() + "</usersInfoXml></AddUserCollectionToRole>");
  }

  /**
   * Adds the queued users to the group (AddUserCollectionToGroup).
   */
  public void addUsersToGroup(String group) throws TableException {
    call("<AddUserCollectionToGroup xmlns=\"" + USERS_NS + "\"><groupName>" + escape(group) + "</groupName><usersInfoXml>" + usersXml() + "</usersInfoXml></AddUserCollectionToGroup>");
  }

  private String usersXml() {
    StringBuilder info = new StringBuilder("<Users>");
    for (UserInfo u : users) {
      info.append("<User LoginName=\"").append(escape(u.loginName)).append("\" Name=\"").append(escape(u.name)).append("\" Email=\"")
          .append(escape(u.email)).append("\" Notes=\"").append(escape(u.notes)).append("\"/>");
    }
    return info.append("</Users>").toString();
  }
}
