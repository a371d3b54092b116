package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Creates a Google Drive item of a kind (a MIME type; DEFAULT_KIND is a folder) named Name in
 * the folder ParentId (else the root) through the files endpoint; the request is signed with
 * OAuthAccessToken.
 */
public class OperationBase implements RSBOperation {
  public static final String DEFAULT_KIND = "application/vnd.google-apps.folder";
  private static final String DRIVE_API_URL = "https://www.googleapis.com/drive/v3/";
  private final String kind;

  public OperationBase(String kind) {
    this.kind = kind;
  }

  @Override
  public String info() {
    return "<rsb:info desc='Creates a Google Drive folder.'>"
        + "<input name='OAuthAccessToken' required='true'/><input name='Name' required='true'/><input name='ParentId' default='root'/>"
        + "<output name='Id'/><output name='Name'/></rsb:info>";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    String name = context.getInput("Name");
    if (StringUtils.isNullOrEmpty(name)) {
      throw new RSBException("500", "Name input is required.");
    }
    JsonBuilder body = new JsonBuilder();
    body.put("json/name", name, JsonValueType.STRING);
    body.put("json/mimeType", kind, JsonValueType.STRING);
    body.put("json/parents[0]", StringUtils.defaultIfEmpty(context.getInput("ParentId"), "root"), JsonValueType.STRING);
    JsonReader reader = post(context, "files?supportsAllDrives=true", context.getInput("OAuthAccessToken"), body);
    for (String output : new String[] { "Id", "Name" }) {
      reader.setXPath("/json/" + output.toLowerCase());
      context.setOutput(output, StringUtils.unquote(reader.getText(), true));
    }
    context.pushItem();
  }

  /**
   * Posts body to path of the Drive API, signed with token, and returns the response read as a
   * document.
   */
  static JsonReader post(RSBContext context, String path, String token, JsonBuilder body) throws RSBException {
    ConnectionItem request = new ConnectionItem(context.createItem());
    request.setUrl(DRIVE_API_URL + path);
    request.setAuthorization("Bearer " + token);
    request.setContentType("application/json");
    HttpSession session = new HttpSession(request);
    session.setBody(body.toString());
    JsonReader reader = new JsonReader();
    reader.setBuildDom(true);
    reader.setInput(new HttpExecutor().post(session));
    reader.parse();
    return reader;
  }
}
