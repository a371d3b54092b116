package NorriTix;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The client of a site's users and groups (the UserGroup web service): listUsers reads the
 * site's users, or those of the group (UserGroup setting) or role (UserRole setting), and reports
 * each to the listener's addUser; assignRole gives a user a role of the site.
 */
public class SharePointConnectionV2 extends SharePointClient {
  private static final String USERS_NS = "http://schemas.microsoft.com/sharepoint/soap/directory/";
  private final ConnectionEventListener events;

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
}
