/*
 * Logs in to a site with the caller's credentials and outputs the resulting session cookie and its
 * expiry. exec validates the inputs, then takes the federated path (loginAdfs) when the edition
 * input, with spaces removed, names the on-premise edition, and the connection-based path
 * (loginOnline) otherwise. Both paths return a cookie and expiry pair, which writeCookie converts
 * and pushes as one output item. The class is its own StatusListener: during login the connection
 * calls onData, which writes attachments through the shared context and stores any failure in
 * dataError for exec to raise once login returns.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class BasicAuthOperation implements StatusListener, RSBOperation {

  private RSBContext context;

  private Throwable dataError;

  private static final String SSL_HANDSHAKE_ERROR = "Cannot conclude ssl handshake.";

  @Override
  public String info() {
    return "";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    this.context = context;
    // Cleared on every run so that an error left by a previous exec does not fail this one.
    this.dataError = null;
    String user = context.getInput("user");
    String password = context.getInput("password");
    String siteUrl = context.getInput("siteurl");
    // Default is SharePointOnline
    String authenticationType = StringUtils.replace(context.getInput("edition"), " ", "");
    boolean useSso = StringUtils.toBoolean(context.getInput("usesso"), false);

    // Without SSO, the user, password and site URL are all required; with SSO, only the site URL
    // is checked, below.
    if (!useSso && (StringUtils.isBlank(user) || StringUtils.isBlank(password) || StringUtils.isBlank(siteUrl))) {
      throw LocalizedMessages.newException("SharePoint Exception",
          "The user, password, or site URL cannot be empty.", new Object[0]);
    }

    if (useSso && StringUtils.isBlank(siteUrl)) {
      throw LocalizedMessages.newException("SharePoint Exception", "The site URL cannot be empty.", new Object[0]);
    }

    String[] cookies = null;
    try {
      // The comparison ignores case and runs after spaces are stripped, so an edition written with
      // spaces still matches; a blank or missing edition falls through to the online login.
      if (StringUtils.equalsIgnoreCase("SharePointOnPremise", authenticationType)) {
        cookies = loginAdfs(context, user, password, siteUrl);
      } else {
        cookies = loginOnline(context, user, password, siteUrl, useSso);
      }
    }
    catch (RSBException e) {
      // A handshake failure is recognised by its message text and rethrown as the server exception
      // type; any other error passes through unchanged.
      if (e.getMessage().contains(SSL_HANDSHAKE_ERROR)) {
        throw new SharePointServerException(e);
      }

      throw e;
    }

    // This is checked only after login returns, because onData catches its own failures instead of
    // throwing them.
    if (dataError != null) {
      throw new RSBException("SharePoint Exception", String.valueOf(dataError.getMessage()), dataError);
    }

    writeCookie(context, cookies[0], cookies[1]);
  }

  @Override
  public void onMessage(String message) {
  }

  @Override
  public void onCode(int code, String message) {
  }

  @Override
  public void onDetails(int code, String message, String details, String extra) {
  }

  @Override
  public void onData(byte[] data, String name, String type, String detail,
                     boolean[] flags) {
    try {
      // Attachment write failures are recorded inside the callback; exec then reports them.
      // flags then keeps its previous value.
      flags[0] = AttachmentWriter.write(context, data, flags[0]);
    } catch (Throwable t) {
      dataError = t;
    }
  }

  @Override
  public void onError(String errorMessage) {
  }

  /**
   * Applies the shared connection settings, then the user, site, password and online-auth options;
   * the cookie and expiry are read back from connection options after these are set.
   */
  private String[] loginOnline(RSBContext context, String user, String password, String siteUrl, boolean useSso)
      throws RSBException {
    RSBConnection connection = new RSBConnection(this);
    SharePointConnectorUtils.configureConnection(context, connection);
    connection.setUser(user);
    connection.setSiteUrl(siteUrl);
    connection.option("SPOnlineAuth=true");
    connection.option("LogSPOnline=true");
    connection.setPassword(password);
    // The optional token-service URL is passed on only when it is non-blank.
    String ssoUrl = context.getInput("stsURL");
    if (!StringUtils.isBlank(ssoUrl)) {
      connection.option("SPOnlineSTS=" + ssoUrl);
    }

    if (useSso) {
      connection.option("SPOnlineSSO=true");
      connection.option("FollowRedirects=1");
    }

    if (StringUtils.toBoolean(context.getInput("usesystemsspi"), false)) {
      connection.option("UseSystemSSPI=True");
    }

    // Logging the recorded exchange is best effort: any exception here is swallowed, so a logging
    // problem does not fail the login.
    try {
      String logFile = context.getInput("logfile");
      if (!StringUtils.isBlank(logFile)) {
        String str = connection.option("RecordToString");

        if (!StringUtils.isBlank(str)) {
          String connectionId = context.getInput("ConnectionId");
          Logger.forFile(logFile).log(2, "[Connection: {0}]\t{1}",
              new String[]{connectionId, StringUtils.toDisplayString(str) + "\r\n"});
        }
      }
    } catch (Exception ignored) {
    }

    // Element 0 is the cookie and element 1 the expiry, the order exec passes to writeCookie.
    return new String[]{
        connection.option("SPOnlineSecurityCookies"),
        connection.option("SPOnlineSecurityExpires")
    };
  }

  /**
   * Finds the relying party in the SSOProperties option string, taking the value of the first
   * option named URNAddress or RelyingParty (case ignored). It then requests federated tokens with
   * a copy of the input item whose authscheme is NONE.
   */
  private String[] loginAdfs(RSBContext context, String user, String password, String siteUrl)
      throws RSBException {
    String ssoPropertiesStr = context.getInput("SSOProperties");
    String relyingParty = null;

    try {
      OptionTokenizer ssoProperties = new OptionTokenizer(ssoPropertiesStr);
      StringTriple propertyKeyValue = ssoProperties.next();
      while (propertyKeyValue != null) {
        // The second field of each triple is treated as the option name and the third field as its
        // value.
        if (StringUtils.equalsIgnoreCase("URNAddress", propertyKeyValue.second) || StringUtils.equalsIgnoreCase("RelyingParty", propertyKeyValue.second)) {
          relyingParty = propertyKeyValue.third;
          break;
        }

        propertyKeyValue = ssoProperties.next();
      }
    } catch (Exception e) {
      throw new RSBException("SharePoint Exception", StringUtils.describe(e), e);
    }

    String[] cookies;
    RSBItem parameterItem;

    parameterItem = context.createItem();
    parameterItem.copyFrom(context.getInputItem());
    // authscheme is changed on the copy, not on the context's own input item.
    parameterItem.setAttr("authscheme", "NONE");

    String stsAddress = context.getInput("SSOLoginUrl");

    // Both settings are checked only after parsing, so a malformed SSOProperties string is
    // reported before a missing login URL.
    if (StringUtils.isBlank(stsAddress)) {
      throw new RSBException("SharePoint Exception",
          "The SSOLoginUrl must be specified to use SharePoint premise ADFS Authentication.");
    }

    if (StringUtils.isBlank(relyingParty)) {
      throw new RSBException("SharePoint Exception",
          "The RelyingParty must be specified to use SharePoint premise ADFS Authentication.");
    }

    cookies = AuthUtils.getFederatedTokens(user, password, siteUrl, parameterItem,
        stsAddress, relyingParty);
    return cookies;
  }

  private void writeCookie(RSBContext context, String cookies, String expires) throws RSBException {
    context.setOutput("cookie", cookies);
    if (StringUtils.isBlank(expires)) {
      context.setOutput("expires", "");
    } else {
      // getTime is divided by 1000 and then by 60, truncating at each step; for example, 1,250,000
      // becomes 1250 and then 20.
      DateConverter expiresTime = DateConverter.parse(expires);
      long minutes = expiresTime.getTime() / 1000;
      minutes = minutes / 60;
      context.setOutput("expires", "" + minutes);
    }

    // Pushes one output item that carries both cookie and expires.
    context.pushItem();
  }
}
