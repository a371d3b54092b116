package NorriTix;

/**
 * The hosts of the drive services the code names (Box, Dropbox, Google, Microsoft Graph), of Google's People API, of
 * Google Cloud Storage, of the Microsoft and Google sign-ins (login.microsoftonline.com, accounts.google.com), of AWS STS
 * (sts.[region.]amazonaws.com), of SharePoint's add-in sign-in (accounts.accesscontrol.windows.net), of OneLogin's API (api.[region].onelogin.com), the instance metadata address (http://169.254.169.254: EC2's
 * and Azure's managed identity endpoint) and the maker's licence server (http://lic.vendor.example). Where the
 * system property norritix.servicehosts gives a base URL, a request to one of them goes to that
 * base followed by the host and the path, so that runs and tests reach them on this machine.
 */
public class ServiceHosts {
  public static final String SETTING = "norritix.servicehosts";
  private static final String[] HOSTS = { "api.box.com", "upload.box.com", "api.dropboxapi.com",
      "content.dropboxapi.com", "www.googleapis.com", "graph.microsoft.com", "storage.googleapis.com", "login.microsoftonline.com",
      "accounts.google.com", "people.googleapis.com", "accounts.accesscontrol.windows.net" };

  /**
   * The URL to send a request for the URL to: the same URL unless the setting is given and the
   * URL is one of the hosts'.
   */
  public static String resolve(String url) {
    String base = System.getProperty(SETTING);
    if (StringUtils.isNullOrEmpty(base) || url == null) {
      return url;
    }
    if (url.startsWith("http://169.254.169.254/") || url.startsWith("http://lic.vendor.example/") || url.matches("https://sts\\.([a-z0-9-]+\\.)?amazonaws\\.com(\\.cn)?/.*")
        || url.matches("https://api\\.[a-z]+\\.onelogin\\.com/.*")) {
      return (base.endsWith("/") ? base : base + "/") + url.substring(url.indexOf("://") + 3);
    }
    if (!url.startsWith("https://")) {
      return url;
    }
    for (String host : HOSTS) {
      if (url.startsWith("https://" + host + "/")) {
        return (base.endsWith("/") ? base : base + "/") + url.substring(8);
      }
    }
    return url;
  }
}
