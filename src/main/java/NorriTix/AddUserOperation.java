/*
 * Adds one or more users to a group through a SharePointConnectionV2. It configures the connection
 * from the context, stages one user per loginname input with the name, email and notes found at
 * the same index, then submits them all in one addUsersToGroup call. A TableException is logged
 * and passed to throwMappedException. Afterwards the first staged user's fields, the group and
 * Result are pushed as one output item. Of the listener callbacks, only onData acts.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class AddUserOperation implements ConnectionEventListener, RSBOperation
{

  private SharePointConnectionV2 connection;
  private RSBContext context;

  @Override
  public void exec(RSBContext context) throws RSBException
  {
    // Kept because onData runs later as a callback and needs the context.
    this.context = context;

    // The connection is built with this object as its listener, so its callbacks come back to the
    // methods below.
    connection = new SharePointConnectionV2(this);

    SharePointConnectorUtils.configureConnection(context, connection);

    // The HTTP client is initialised before the connection is told to use it, and only when the
    // platform client exists.
    if (StringUtils.isPlatformHttpAvailable())
    {
      StringUtils.initHttpClient(context, (String[]) null);
      connection.config("UsePlatformHTTPClient=true");
    }


    SharePointConnectorUtils.requireInputPresent("loginname", context);
    SharePointConnectorUtils.requireInput("group", context);
    try
    {
      // One user is staged per loginname value, and the other inputs are matched by index: with
      // three loginnames and two emails, the third user gets no email.
      for (int ix = 0; ix < context.getInputCount("loginname"); ix++)
      {
        // Each pass appends a user first, so the setters below address the entry at index ix.
        connection.addUser();

        if (context.getInputCount("name") > ix)
        {
          connection.setUserName(ix, context.getInput("name", ix));
        }

        if (context.getInputCount("loginname") > ix)
        {
          connection.setUserLoginName(ix, context.getInput("loginname", ix));
        }

        if (context.getInputCount("email") > ix)
        {
          connection.setUserEmail(ix, context.getInput("email", ix));
        }

        if (context.getInputCount("notes") > ix)
        {
          connection.setUserNotes(ix, context.getInput("notes", ix));
        }
      }

      // Runs once after the loop, so every staged user is sent in a single request.
      connection.addUsersToGroup(context.getInput("group"));

    }
    catch (TableException e)
    {
      SharePointConnectorUtils.logConnectionError(context, connection, e);
      SharePointConnectorUtils.throwMappedException(context, e);
    }

    // Only the user at index 0 is reported, however many were added.
    context.setOutput("name", connection.getUserName(0));
    context.setOutput("loginname", connection.getUserLoginName(0));
    context.setOutput("email", connection.getUserEmail(0) + "");
    context.setOutput("notes", connection.getUserNotes(0) + "");
    context.setOutput("group", context.getInput("group") + "");
    context.setOutput("Result", "True");
    context.pushItem();

    SharePointConnectorUtils.logConnection(context, connection);
  }

  @Override
  public String info()
  {
    return "";
  }

  @Override
  public void onStatus(int code, String description)
  {
  }

  @Override
  public void onRecord(String id, String name, String url, String type,
                String value)
  {
  }

  @Override
  public void onItem(String name, boolean flag, String id, String url,
                long size, String date)
  {
  }

  @Override
  public void onData(byte[] data, String name, String url,
                String type, boolean[] handled)
  {
    try
    {
      // handled[0] is an in/out flag. Any Throwable from the write is discarded, which
      // leaves the flag unchanged.
      handled[0] = AttachmentWriter.write(context, data, handled[0]);
    }
    catch (Throwable th)
    {
    }
  }

  @Override
  public void onLog(String message)
  {
  }

  @Override
  public void onEntry(String id, String name, boolean isFolder, boolean isHidden, String url, String type, String owner, String date)
  {
  }
}
