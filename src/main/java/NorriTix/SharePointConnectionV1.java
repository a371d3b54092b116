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
  private java.io.InputStream uploadStream;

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
   * What uploadDocument sends instead of the local file.
   */
  public void setUploadStream(java.io.InputStream stream) {
    uploadStream = stream;
  }

  /**
   * Puts the upload stream, else the local file, into the library under the name (which may hold
   * folders) through the FrontPage RPC's put document (_vti_bin/_vti_aut/author.dll), overwriting
   * a file of that name; the answer (an RPC packet of the document's name and meta_info) is the
   * TransferredData setting.
   */
  public void uploadDocument(String name) throws TableException {
    java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
    try {
      String document = library + "/" + name;
      body.write(("method=put+document%3a16.0.0.0&service_name=%2f&document=%5bdocument_name%3d" + java.net.URLEncoder.encode(document, "UTF-8")
          + "%3bmeta_info%3d%5b%5d%5d&put_option=overwrite,createdir,migrationsemantics&comment=&keep_checked_out=false\n").getBytes(java.nio.charset.StandardCharsets.US_ASCII));
      if (uploadStream != null) {
        uploadStream.transferTo(body);
      } else if (!StringUtils.isNullOrEmpty(getLocalFile())) {
        body.write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(getLocalFile())));
      }
    } catch (java.io.IOException ex) {
      throw new TableException(500, "The document could not be read: " + StringUtils.describe(ex));
    }
    String answer;
    try {
      answer = post("_vti_bin/_vti_aut/author.dll", "application/x-vermeer-urlencoded", "X-Vermeer-Content-Type", "application/x-vermeer-urlencoded", body.toByteArray());
    } catch (TableException ex) {
      if (events != null) {
        events.onError(ex.getErrorCode(), ex.getMessage());
      }
      throw ex;
    }
    java.util.regex.Matcher failed = java.util.regex.Pattern.compile("<li>msg=([^\n<]*)").matcher(answer);
    if (answer.contains("<li>status=") && failed.find()) {
      throw new TableException(500, failed.group(1));
    }
    config("TransferredData=" + answer);
  }

  /**
   * Reads the library's items of the file name (GetListItems where FileLeafRef is the name); the
   * answer is the SOAPResponse setting, which selectValue reads.
   */
  public void queryListItems(String name) throws TableException {
    parse(callService("Lists", "GetListItems", "<GetListItems xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><listName>" + escape(library)
        + "</listName><query><Query><Where><Eq><FieldRef Name=\"FileLeafRef\"/><Value Type=\"File\">" + escape(name)
        + "</Value></Eq></Where></Query></query><queryOptions><QueryOptions><ViewAttributes Scope=\"Recursive\"/></QueryOptions></queryOptions></GetListItems>"));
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
