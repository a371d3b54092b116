/*
 * Runs the shared Azure authorization flow with a DataLakeOAuth set up for the "AuthURL" action.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class AuthUrlOperation extends AzureAuthOperation implements RSBOperation
{

    @Override
    public void exec(RSBContext context) throws RSBException
    {
		execute(context, new DataLakeOAuth("AuthURL"));
    }
}
