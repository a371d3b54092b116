package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * An identity provider's sign-in that yields a SAML response (base64, as the provider posts it on
 * to the service) for AWS STS AssumeRoleWithSAML.
 */
public interface SamlAssertionProvider {
	String getSamlResponse(RSBContext context) throws RSBException;
}
