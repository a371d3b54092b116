package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * The Azure AD sign-in of a OneDrive (a Microsoft Graph drive): GetOAuthAuthorizationURL and
 * GetOAuthAccessToken for Graph, as GraphDriveBase sets the request up.
 */
public class ResourceListOperation extends AzureAuthOperation {
  @Override
  public void exec(RSBContext context) throws RSBException {
    execute(context, new GraphDriveBase());
  }
}
