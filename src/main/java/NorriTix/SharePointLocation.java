package NorriTix;

/**
 * A document's place on a SharePoint server: the site URL, the library and the path in it.
 */
public class SharePointLocation {
  public String siteUrl;
  public String library;
  public String location;

  public SharePointLocation() {
  }

  public SharePointLocation(String siteUrl, String library, String location) {
    this.siteUrl = siteUrl;
    this.library = library;
    this.location = location;
  }
}
