package NorriTix;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The client of a site's document versions (the Versions web service): listVersions reads the
 * versions of a file of the library, then read one by one by index; a failure goes to the
 * listener's onError as well.
 */
public class SharePointConnectionV1 extends SharePointClient {
  private final ArrayList<Element> versions = new ArrayList<Element>();
  private String library = "";

  private final OperationListener events;

  public SharePointConnectionV1(OperationListener events) {
    this.events = events;
  }

  public void setLibrary(String library) {
    this.library = library == null ? "" : library;
  }

  /**
   * Reads the versions (GetVersions) of the file, given by its path in the library or by its URL.
   */
  public void listVersions(String file) throws TableException {
    String site = getSiteUrl();
    String url = file.matches("(?i)https?://.*") ? file : site + (site.endsWith("/") ? "" : "/") + library + "/" + file;
    NodeList found;
    try {
      found = parse(callService("Versions", "GetVersions", "<GetVersions xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><fileName>"
        + escape(url) + "</fileName></GetVersions>")).getElementsByTagName("result");
    } catch (TableException ex) {
      if (events != null) {
        events.onError(ex.getErrorCode(), ex.getMessage());
      }
      throw ex;
    }
    versions.clear();
    for (int i = 0; i < found.getLength(); i++) {
      versions.add((Element) found.item(i));
    }
  }

  public int getVersionCount() {
    return versions.size();
  }

  public String getVersionLabel(int i) {
    return versions.get(i).getAttribute("version");
  }

  public String getVersionUrl(int i) {
    return versions.get(i).getAttribute("url");
  }

  public String getVersionDate(int i) {
    return versions.get(i).getAttribute("created");
  }

  public String getVersionCreatedBy(int i) {
    return versions.get(i).getAttribute("createdBy");
  }

  public long getVersionSize(int i) {
    try {
      return Long.parseLong(versions.get(i).getAttribute("size").trim());
    } catch (NumberFormatException ex) {
      return 0;
    }
  }

  public String getVersionComments(int i) {
    return versions.get(i).getAttribute("comments");
  }
}
