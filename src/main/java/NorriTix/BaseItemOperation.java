package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Copies a Google Drive file or folder (FileId) into a folder (DestinationFolderId, else the
 * file's own folder), under NewName if given, through the files/{id}/copy endpoint; the request
 * is signed with OAuthAccessToken.
 */
public abstract class BaseItemOperation implements RSBOperation {

  @Override
  public String info() {
    return "<rsb:info desc='Copies a Google Drive file or folder.'>"
        + "<input name='OAuthAccessToken' required='true'/><input name='FileId' required='true'/>"
        + "<input name='DestinationFolderId'/><input name='NewName'/>"
        + "<output name='Id'/><output name='Name'/><output name='MimeType'/></rsb:info>";
  }

  protected void processItem(RSBContext context, ItemWrapper item) throws RSBException {
    String fileId = item.getAttr("FileId");
    if (StringUtils.isNullOrEmpty(fileId)) {
      throw new RSBException("500", "FileId input is required.");
    }
    JsonBuilder body = new JsonBuilder();
    if (!StringUtils.isNullOrEmpty(item.getAttr("NewName"))) {
      body.put("json/name", item.getAttr("NewName"), JsonValueType.STRING);
    }
    if (!StringUtils.isNullOrEmpty(item.getAttr("DestinationFolderId"))) {
      body.put("json/parents[0]", item.getAttr("DestinationFolderId"), JsonValueType.STRING);
    }
    JsonReader reader = OperationBase.post(context, "files/" + fileId + "/copy?supportsAllDrives=true", item.getAttr("OAuthAccessToken"), body);
    for (String name : new String[] { "Id", "Name", "MimeType" }) {
      reader.setXPath("/json/" + Character.toLowerCase(name.charAt(0)) + name.substring(1));
      context.setOutput(name, StringUtils.unquote(reader.getText(), true));
    }
    context.pushItem();
  }
}
