package NorriTix;

/**
 * A user of a SharePoint site as the UserGroup web service reports it.
 */
public class UserInfo {
  public String id;
  public String name;
  public String email;
  public String loginName;
  public String notes;
  public String securityId;
  public boolean inDomainGroup;
  public boolean siteAdmin;
}
