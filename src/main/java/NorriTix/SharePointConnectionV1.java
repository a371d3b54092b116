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
  private java.io.OutputStream downloadStream;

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

  /**
   * Uploads the local file (none: an empty document) to the library under the name, which may hold
   * folders, through the Copy web service's CopyIntoItems, with the comment as its check-in comment.
   */
  public void addDocument(String fileName, String comment) throws TableException {
    byte[] data;
    try {
      data = StringUtils.isNullOrEmpty(getLocalFile()) ? new byte[0] : java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(getLocalFile()));
    } catch (java.io.IOException ex) {
      throw new TableException(500, "The file " + getLocalFile() + " could not be read: " + StringUtils.describe(ex));
    }
    String url = fileUrl(library + "/" + fileName);
    try {
      parse(callService("Copy", "CopyIntoItems", "<CopyIntoItems xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><SourceUrl>" + escape(url)
          + "</SourceUrl><DestinationUrls><string>" + escape(url) + "</string></DestinationUrls><Fields><FieldInformation Type=\"Note\" InternalName=\"_CheckinComment\" Value=\""
          + escape(comment) + "\"/></Fields><Stream>" + java.util.Base64.getEncoder().encodeToString(data) + "</Stream></CopyIntoItems>"));
    } catch (TableException ex) {
      if (events != null) {
        events.onError(ex.getErrorCode(), ex.getMessage());
      }
      throw ex;
    }
  }

  /**
   * Where downloadFile writes the file instead of handing it to the listener's onTransfer.
   */
  public void setDownloadStream(java.io.OutputStream stream) {
    downloadStream = stream;
  }

  /**
   * Reads the file, given by its path in the library or by its URL, through the Copy web service
   * and writes it to the download stream, or else hands it to the listener's onTransfer (name, URL,
   * length, started flag).
   */
  public void downloadFile(String file) throws TableException {
    String url = file.matches("(?i)https?://.*") ? file : fileUrl(library + "/" + file);
    try {
      byte[] data = getItem(url);
      if (downloadStream != null) {
        downloadStream.write(data);
        downloadStream.flush();
      } else if (events != null) {
        events.onTransfer(data, url.substring(url.lastIndexOf('/') + 1), url, String.valueOf(data.length), new boolean[] {false});
      }
    } catch (java.io.IOException ex) {
      throw new TableException(500, "The download stream could not be written: " + StringUtils.describe(ex));
    } catch (TableException ex) {
      if (events != null) {
        events.onError(ex.getErrorCode(), ex.getMessage());
      }
      throw ex;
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
