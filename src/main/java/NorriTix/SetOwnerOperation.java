/*
 * Sets the owner and group of a target over HTTP. It loads transfer options for the SET_OWNER
 * mode, sets the Owner, Group and user.name parameters, and sends a PUT to the resulting URL. It
 * then clears the output attributes and pushes one row with Success set to True.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class SetOwnerOperation implements RSBOperation
{
  /**
   * Kept on the instance and reloaded from the context on each exec.
   */
  private TransferOptions ownerParams = new TransferOptions();

  @Override
  public void exec(RSBContext context) throws RSBException {
    ownerParams.load(context, WriteMode.Kind.SET_OWNER);

    String[] paramNames = new String[] { "Owner", "Group", "user.name" };
    String[] paramValues = new String[] { ownerParams.getOwner(), ownerParams.getGroup(), ownerParams.getUserName() };

    ownerParams.setParameters(paramNames, paramValues);

    HttpRequest request = new HttpRequest(context);
    request.setUrl("", ownerParams.getUrl());
    request.send("put");

    context.getOutputItem().clearAttrs("*");

    context.setOutput("Success", "True");
    context.pushItem();
  }

  @Override
  public String info()
  {
    return "";
  }
}
