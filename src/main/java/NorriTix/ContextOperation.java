package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class ContextOperation extends  DelegatingOperation implements RSBOperation {
    @Override
    public void exec(RSBContext context) throws RSBException {
        runWith(context, new Saml2TokenOperation());
    }
}
