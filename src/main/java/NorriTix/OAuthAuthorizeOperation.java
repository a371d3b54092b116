/*
 * Checks the OAuth inputs of an RSBContext, fills in defaults, then calls
 * OAuthAuthorizer.authorize. authorize_url and client_id must be non-empty. version, sign_method,
 * grant_type, the proxy settings and firewall_type may be empty, but a non-empty value must match
 * one of the listed values. The first failing check throws ConnectorException. Only after every
 * check passes are the inputs read into ConnectionParams and empty fields defaulted, so the
 * defaults are never validated.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Validates the OAuth connection inputs, applies default values and starts the authorization.
 */
public class OAuthAuthorizeOperation implements RSBOperation
{
    @Override
    public String info()
    {
        return "";
    }

    @Override
    public void exec(RSBContext ctx)
        throws RSBException
    {
        // Validate the Authorize Url parameter.
        if (StringUtils.isNullOrEmpty(ctx.getInput("authorize_url")))
        {
            // A missing or empty URL stops the operation before any parameter is read.
            throw new ConnectorException("authorize_url is required");
        }
        
        // Validate the Client Id parameter.
        if (StringUtils.isNullOrEmpty(ctx.getInput("client_id")))
        {
            throw new ConnectorException("client_id is required");
        }
        
        // Validate the Version parameter.
        if (  !StringUtils.isNullOrEmpty(ctx.getInput("version")) 
           && !StringUtils.areEqual (ctx.getInput("version"), "1.0")
           && !StringUtils.areEqual (ctx.getInput("version"), "2.0"))
        {
            // Any value other than 1.0 or 2.0, such as 1, fails here; an empty value is defaulted
            // later.
            throw new ConnectorException("version should be set to one of these values: 1.0,2.0");
        }
        
        // Validate the Signature Method parameter.
        if (  !StringUtils.isNullOrEmpty(ctx.getInput("sign_method")) 
           && !StringUtils.areEqual (ctx.getInput("sign_method"), "HMAC-SHA1")
           && !StringUtils.areEqual (ctx.getInput("sign_method"), "RSA-SHA1")
           && !StringUtils.areEqual (ctx.getInput("sign_method"), "PLAINTEXT"))
        {
            // sign_method is only validated; this method sets no default for it when it is empty.
            throw new ConnectorException("sign_method should be set to one of these values: HMAC-SHA1,RSA-SHA1,PLAINTEXT");
        }
        
        // Validate the Grant Type parameter.
        if (  !StringUtils.isNullOrEmpty(ctx.getInput("grant_type")) 
           && !StringUtils.areEqual (ctx.getInput("grant_type"), "Code")
           && !StringUtils.areEqual (ctx.getInput("grant_type"), "Implicit"))
        {
            // Checked against Code and Implicit as written; an empty value is defaulted after
            // validation.
            throw new ConnectorException("grant_type should be set to one of these values: Code,Implicit");
        }
        
        // Validate the Proxy Auto parameter.
        if (  !StringUtils.isNullOrEmpty(ctx.getInput("proxy_auto")) 
           && !StringUtils.areEqual (ctx.getInput("proxy_auto"), "TRUE")
           && !StringUtils.areEqual (ctx.getInput("proxy_auto"), "FALSE"))
        {
            // An empty proxy_auto passes this check and is set to FALSE further down.
            throw new ConnectorException("proxy_auto should be set to one of these values: TRUE,FALSE");
        }
        
        // Validate the Proxy Auth Scheme parameter.
        if (  !StringUtils.isNullOrEmpty(ctx.getInput("proxy_authscheme")) 
           && !StringUtils.areEqual (ctx.getInput("proxy_authscheme"), "BASIC")
           && !StringUtils.areEqual (ctx.getInput("proxy_authscheme"), "DIGEST")
           && !StringUtils.areEqual (ctx.getInput("proxy_authscheme"), "PROPRIETARY")
           && !StringUtils.areEqual (ctx.getInput("proxy_authscheme"), "NONE")
           && !StringUtils.areEqual (ctx.getInput("proxy_authscheme"), "NTLM")
           && !StringUtils.areEqual (ctx.getInput("proxy_authscheme"), "NEGOTIATE"))
        {
            // Six schemes are accepted; when empty, BASIC is applied later.
            throw new ConnectorException("proxy_authscheme should be set to one of these values: BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE");
        }
        
        // Validate the Proxy SSL Type parameter.
        if (  !StringUtils.isNullOrEmpty(ctx.getInput("proxy_ssltype")) 
           && !StringUtils.areEqual (ctx.getInput("proxy_ssltype"), "AUTO")
           && !StringUtils.areEqual (ctx.getInput("proxy_ssltype"), "ALWAYS")
           && !StringUtils.areEqual (ctx.getInput("proxy_ssltype"), "NEVER")
           && !StringUtils.areEqual (ctx.getInput("proxy_ssltype"), "TUNNEL"))
        {
            // When empty, proxy_ssltype later defaults to AUTO.
            throw new ConnectorException("proxy_ssltype should be set to one of these values: AUTO, ALWAYS, NEVER, TUNNEL");
        }

        // Validate the Firewall Type parameter.
        if (  !StringUtils.isNullOrEmpty(ctx.getInput("firewall_type")) 
           && !StringUtils.areEqual (ctx.getInput("firewall_type"), "NONE")
           && !StringUtils.areEqual (ctx.getInput("firewall_type"), "TUNNEL")
           && !StringUtils.areEqual (ctx.getInput("firewall_type"), "SOCKS4")
           && !StringUtils.areEqual (ctx.getInput("firewall_type"), "SOCKS5"))
        {
            // When empty, firewall_type later defaults to NONE, the last validated input.
            throw new ConnectorException("firewall_type should be set to one of these values: NONE,TUNNEL,SOCKS4,SOCKS5");
        }

        // Read the connection parameters from the context.
        ConnectionParams connParams = ConnectionParams.fromContext(ctx);

        // Initialize default values if needed.
        if (StringUtils.isNullOrEmpty(connParams.getVersion()))
        {
            // Without a version, OAuth 1.0 is assumed.
            connParams.setOAuthVersion("1.0");
        }
        
        if (StringUtils.isNullOrEmpty(connParams.getCallbackUrl()))
        {
            // An empty getCallbackUrl causes setRedirectUrl to receive the local loopback URL.
            connParams.setRedirectUrl("http://127.0.0.1/");
        }

        if (StringUtils.isNullOrEmpty(connParams.getGrantType()))
        {
            // Set after validation, so this value is never checked against the grant_type list
            // above.
            connParams.setGrantType("CODE");
        }

        if (StringUtils.isNullOrEmpty(connParams.getProxyAuto()))
        {
            connParams.setProxyAuto("FALSE");
        }

        if (StringUtils.isNullOrEmpty(connParams.getProxyAuthScheme()))
        {
            connParams.setProxyAuthScheme("BASIC");
        }

        if (StringUtils.isNullOrEmpty(connParams.getProxySslType()))
        {
            connParams.setProxySslType("AUTO");
        }

        if (StringUtils.isNullOrEmpty(connParams.getFirewallType()))
        {
            connParams.setFirewallType("NONE");
        }

        // Runs with the validated and defaulted parameters; any RSBException it throws propagates
        // out of exec.
        OAuthAuthorizer.authorize(connParams, ctx, false);
    }

}
