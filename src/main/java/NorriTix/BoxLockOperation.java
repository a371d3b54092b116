/*
 * Locks a file with a PUT to the Box files API. exec reads FileId, an optional ExpiresAt and
 * PreventDownload, builds the JSON lock body, and hands it to sendLockRequest, which sends it with
 * bearer auth and reports Success on the output item.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class BoxLockOperation
  implements RSBOperation
{
  public BoxLockOperation()
  {
  }

  @Override
  public String info()
  {
    return null;
  }
  
  @Override
  public void exec(RSBContext context)
    throws RSBException
  {
    String fileId = context.getInput("FileId");
    
    // A missing or empty FileId fails before any request is built.
    if (StringUtils.isNullOrEmpty(fileId)) {
      throw new RSBException("", "FileId is required.");
    }
    
    String expiresAt = context.getInput("ExpiresAt");
    
    // PreventDownload falls back to false when the input is not given.
    boolean preventDownload = StringUtils.toBoolean(context.getInput("PreventDownload"), false);
    
    JsonBuilder jo = new JsonBuilder();
    
    jo.put("/json/lock/type", "lock", JsonValueType.STRING);
    
    // expires_at is written only when ExpiresAt is given; the value is parsed, converted to UTC
    // and reformatted.
    if (!StringUtils.isNullOrEmpty(expiresAt)) {
      jo.put("/json/lock/expires_at", DateConverter.parse(expiresAt).toUtc().format("yyyy-MM-dd'T'HH:mm:ssZ"), JsonValueType.STRING);
    }
    
    // The flag is written as lowercase text with the BOOLEAN type, so the body carries true or
    // false.
    jo.put("/json/lock/is_download_prevented", StringUtils.fromBoolean(preventDownload).toLowerCase(), JsonValueType.BOOLEAN);
    
    sendLockRequest(jo.toString(), context, fileId);
  }
  
  public static void sendLockRequest(String body, RSBContext context, String fileId) throws RSBException {
    String url = "https://api.box.com/2.0/files/" + fileId;
    ConnectionItem ci = new ConnectionItem(context.getInputItem());
    ci.setContentType("application/json");
    ci.setAuthorization("Bearer " + context.getInput("accesstoken"));
    
    String asUserId = context.getInput("AsUserId");
    
    if (!StringUtils.isNullOrEmpty(asUserId)) {
      ci.setHeader("As-User", asUserId);
    }
    
    ci.setUrl(url);
    ci.setMethod("PUT");
    
    HttpSession conn = new HttpSession(ci);
    
    // The connection is closed even when sending or reading throws; the Success output is set only
    // after both steps finish.
    try {
      conn.sendBody(body);
      
      conn.readResponse();
    } finally {
      conn.close();
    }
    
    // Clears every attribute on the output item so Success is the only one pushed.
    context.getOutputItem().clearAttrs("*");
    context.getOutputItem().setAttr("Success", "true");
    context.pushItem();
  }
}
