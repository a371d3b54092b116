/*
 * Runs the OAuth authorization for an RSB operation call. It first rejects a missing token URL or
 * unknown input values, then builds connection params from the context, fills settings left empty
 * with defaults and hands them to OAuthAuthorizer. The checks run in order and the first failing
 * one throws, so later inputs are not examined.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * An operation used to perform the OAuth authorization flow.
 *
 */
public class OAuthOperation implements RSBOperation {
  /*
   * Returns info for the operation
   * @see rssbus.RSBOperation#info()
   */
  @Override
  public String info() {
    // Returns an empty string, so the operation publishes no description.
    return "";
  }

  /*
   * Validates the inputs and runs the authorization
   * @see rssbus.RSBOperation#exec(rssbus.RSBContext)
   */
  @Override
  public void exec(RSBContext context) throws RSBException {
    // access_token_url is the only required input; every check below lets an empty or missing
    // value pass and tests only a given value against its list.
    if (StringUtils.isNullOrEmpty(context.getInput("access_token_url")))
      throw new ConnectorException("access_token_url is required");
    // Values are compared case-insensitively, so "code" and "CODE" both pass the grant_type check,
    // while "1" fails the version check.
    if (!StringUtils.isNullOrEmpty(context.getInput("version")) && !StringUtils.equalsIgnoreCase(context.getInput("version"), "1.0") && !StringUtils.equalsIgnoreCase(context.getInput("version"), "2.0"))
      throw new ConnectorException("version should be set to one of these values: 1.0,2.0");
    // sign_method is validated but, unlike most other checked inputs, gets no default below.
    if (!StringUtils.isNullOrEmpty(context.getInput("sign_method")) && !StringUtils.equalsIgnoreCase(context.getInput("sign_method"), "HMAC-SHA1") && !StringUtils.equalsIgnoreCase(context.getInput("sign_method"), "PLAINTEXT"))
      throw new ConnectorException("sign_method should be set to one of these values: HMAC-SHA1,PLAINTEXT");
    if (!StringUtils.isNullOrEmpty(context.getInput("grant_type")) && !StringUtils.equalsIgnoreCase(context.getInput("grant_type"), "CODE") && !StringUtils.equalsIgnoreCase(context.getInput("grant_type"), "PASSWORD") && !StringUtils.equalsIgnoreCase(context.getInput("grant_type"), "CLIENT") && !StringUtils.equalsIgnoreCase(context.getInput("grant_type"), "REFRESH"))
      throw new ConnectorException("grant_type should be set to one of these values: CODE,PASSWORD,CLIENT,REFRESH");
    if (!StringUtils.isNullOrEmpty(context.getInput("proxy_auto")) && !StringUtils.equalsIgnoreCase(context.getInput("proxy_auto"), "TRUE") && !StringUtils.equalsIgnoreCase(context.getInput("proxy_auto"), "FALSE"))
      throw new ConnectorException("proxy_auto should be set to one of these values: TRUE,FALSE");
    if (!StringUtils.isNullOrEmpty(context.getInput("proxy_authscheme")) && !StringUtils.equalsIgnoreCase(context.getInput("proxy_authscheme"), "BASIC") && !StringUtils.equalsIgnoreCase(context.getInput("proxy_authscheme"), "DIGEST") && !StringUtils.equalsIgnoreCase(context.getInput("proxy_authscheme"), "PROPRIETARY") && !StringUtils.equalsIgnoreCase(context.getInput("proxy_authscheme"), "NONE") && !StringUtils.equalsIgnoreCase(context.getInput("proxy_authscheme"), "NTLM") && !StringUtils.equalsIgnoreCase(context.getInput("proxy_authscheme"), "NEGOTIATE"))
      throw new ConnectorException("proxy_authscheme should be set to one of these values: BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE");
    if (!StringUtils.isNullOrEmpty(context.getInput("proxy_ssltype")) && !StringUtils.equalsIgnoreCase(context.getInput("proxy_ssltype"), "AUTO") && !StringUtils.equalsIgnoreCase(context.getInput("proxy_ssltype"), "ALWAYS") && !StringUtils.equalsIgnoreCase(context.getInput("proxy_ssltype"), "NEVER") && !StringUtils.equalsIgnoreCase(context.getInput("proxy_ssltype"), "TUNNEL"))
      throw new ConnectorException("proxy_ssltype should be set to one of these values: AUTO, ALWAYS, NEVER, TUNNEL");
    if (!StringUtils.isNullOrEmpty(context.getInput("firewall_type")) && !StringUtils.equalsIgnoreCase(context.getInput("firewall_type"), "NONE") && !StringUtils.equalsIgnoreCase(context.getInput("firewall_type"), "TUNNEL") && !StringUtils.equalsIgnoreCase(context.getInput("firewall_type"), "SOCKS4") && !StringUtils.equalsIgnoreCase(context.getInput("firewall_type"), "SOCKS5"))
      throw new ConnectorException("firewall_type should be set to one of these values: NONE,TUNNEL,SOCKS4,SOCKS5");

    // Built only after every check above has passed.
    ConnectionParams cparams = ConnectionParams.fromContext(context);

    // Defaults for settings left empty: version 1.0, grant type CODE, proxy auto FALSE, proxy auth
    // scheme BASIC, proxy SSL type AUTO and firewall NONE.
    if (StringUtils.isNullOrEmpty(cparams.getVersion()))
      cparams.setOAuthVersion("1.0");
    if (StringUtils.isNullOrEmpty(cparams.getGrantType()))
      cparams.setGrantType("CODE");
    if (StringUtils.isNullOrEmpty(cparams.getProxyAuto()))
      cparams.setProxyAuto("FALSE");
    if (StringUtils.isNullOrEmpty(cparams.getProxyAuthScheme()))
      cparams.setProxyAuthScheme("BASIC");
    if (StringUtils.isNullOrEmpty(cparams.getProxySslType()))
      cparams.setProxySslType("AUTO");
    if (StringUtils.isNullOrEmpty(cparams.getFirewallType()))
      cparams.setFirewallType("NONE");

    // authmode defaults to APP and is compared after upper-casing, so "app" or an empty value
    // selects mode 1, and any other value, such as "WEB", selects mode 0; false is passed in both
    // cases.
    if (StringUtils.defaultIfEmpty(context.getInput("authmode"), "APP").toUpperCase().equals("APP"))
      OAuthAuthorizer.authorize(cparams, context, false, 1);
    else
      OAuthAuthorizer.authorize(cparams, context, false, 0);
  }

}
