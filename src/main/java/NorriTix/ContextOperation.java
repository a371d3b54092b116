/*
 * Each exec hands the context and a new Saml2TokenOperation to the inherited execute step.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class ContextOperation extends  AzureAuthOperation implements RSBOperation {
    @Override
    public void exec(RSBContext context) throws RSBException {
        execute(context, new Saml2TokenOperation());
    }
}
