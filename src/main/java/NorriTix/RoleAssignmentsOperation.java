/*
 * Reads the role assignments of a SharePoint list, or of one item in it. exec keeps the context,
 * builds a session whose callback is given this handler, and requires a list name. It then issues
 * a GET to the list's roleassignments endpoint, or to the item's when itemid is set, and rethrows
 * any error the callback recorded. writeResult maps three entry fields to outputs and pushes one
 * item per entry.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class RoleAssignmentsOperation
  implements FeedEntryHandler, RSBOperation
{
  @Override
  public void exec(RSBContext context) throws RSBException {
    // Stored before the request, because writeResult writes its outputs to this context.
    this.context = context;
    
    SharePointCallback callback = new SharePointCallback(this, false);
    SharePointSession session = new SharePointSession(context, callback);
    session.loadInputs();
    
    String listName = context.getInput("listname");
    
    String itemId = context.getInput("itemid");
    // A blank list name is rejected before any request is sent.
    if (StringUtils.isBlank(listName)) {
      throw LocalizedMessages.newException("SharePointException", "An list name must be specified.", new Object[0]);
    }
    String url;
    if (StringUtils.isBlank(itemId))
    {
      // The inputs are encoded by the session before they fill the {0} and {1} placeholders.
      url = StringUtils.formatPattern(new StringBuilder().append(session.getApiBase()).append("/lists/getbytitle('{0}')/roleassignments").toString(), session.encodeParams(new String[] { listName }));
    } else {
      url = StringUtils.formatPattern(new StringBuilder().append(session.getApiBase()).append("/lists/getbytitle('{0}')/items('{1}')/roleassignments").toString(), session.encodeParams(new String[] { listName, itemId }));
    }
    session.request(context, url, "GET", null);
    
    // Errors the callback captured surface only after the request returns.
    if (callback.getError() != null) {
      throw callback.getError();
    }
  }
  
  @Override
  public String info()
  {
    // Returns an empty description.
    return "";
  }
  
  @Override
  public void writeResult(FeedEntry entry) throws RSBException
  {
    // names and values are parallel lists read by the same index. For member and
    // roledefinitionbindings, only the nested entry's deferred URI is output, and other keys are
    // ignored.
    for (int i = 0; i < entry.names.size(); i++) {
      String key = entry.names.get(i);
      Object value = entry.values.get(i);
      if (StringUtils.equalsIgnoreCase("principalid", key)) {
        this.context.setOutput("principalid", (String)value);
      } else if (StringUtils.equalsIgnoreCase("member", key)) { this.context.setOutput("memberdeferred", ((FeedEntry)value).deferredUri);
      } else if (StringUtils.equalsIgnoreCase("roledefinitionbindings", key)) this.context.setOutput("roledefinitionbindingsdeferred", ((FeedEntry)value).deferredUri);
    }
    this.context.pushItem();
  }
  
  private RSBContext context = null;
}
