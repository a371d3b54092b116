package NorriTix;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * Routes an OAuth request to a provider-specific handler, chosen from the connection's protocol
 * prefix and the requested operation.
 */
public class CloudConnectorOperation implements RSBCallback, RSBOperation {

  private RSBContext context = null;

  
  @Override
  public void fireItem(RSBItem item) throws RSBException {
    ItemHelper.prepareOutput(item);
    context.pushItem();
  }

  
  @Override
  public String info() {
    return "";
  }

  
  @Override
  public void exec(RSBContext context) throws RSBException {
    this.context = context;
    ConnectionProperties input = (ConnectionProperties) this.context.getObject("connection");

    // DataSource wins, then the connection's URI, then the request's URI input.
    String protocol = StringUtils.coalesce(input.get("DataSource"), StringUtils.coalesce(input.get("URI"), context.getInput("URI")));
    routeRequest(protocol, input, context, this);
  }

  private static void routeRequest(String protocol, ConnectionProperties input, RSBContext context,
      RSBCallback callback) throws RSBException {
    String componentName = "";
    RSBItem requestSettings = context.createItem();
    StringUtils.copyAttributes(context.getInputItem(), requestSettings, false);

    
    if (!StringUtils.isNullOrEmpty(protocol)) {
      // Matching is by case-insensitive prefix, in this order; the first match decides.
      if (protocol.toLowerCase().startsWith("box")) {
        ConnectionAttributes.applyBox(context, requestSettings);
        componentName = "box"; 
      } else if (protocol.toLowerCase().startsWith("gdrive")) {
        ConnectionAttributes.applyGDrive(context, requestSettings);
        componentName = "gdrive"; 
      } else if (protocol.toLowerCase().startsWith("gs")) {
        ConnectionAttributes.applyGoogleStorage(context, requestSettings);
        // Google Storage shares the Google Drive flow and its defaults.
        componentName = "gdrive"; 
      } else if (protocol.toLowerCase().startsWith("dropbox")) {
        ConnectionAttributes.applyDropbox(context, requestSettings);
        componentName = "dropbox"; 
      }
      
      else if (protocol.toLowerCase().startsWith("sprest")) {
        ConnectionAttributes.applySharePointRest(requestSettings, context);
        componentName = "sprest"; 
      } else if (protocol.toLowerCase().startsWith("onedrive")) {
        ConnectionAttributes.applyOneDrive(context, requestSettings);
        componentName = "onedrive"; 
      } else if (protocol.toLowerCase().startsWith("adl")) {
        ConnectionAttributes.applyAzureDataLake(context, requestSettings);
        componentName = "adl"; 
      } else if (protocol.toLowerCase().startsWith("abfss")) {
        ConnectionAttributes.applyAbfss(requestSettings, input);
        componentName = "abfss"; 
      } else if (protocol.toLowerCase().startsWith("azureblob")) {
        ConnectionAttributes.applyAzureBlob(requestSettings, input);
        componentName = "azureblob"; 
      } else if (!StringUtils.isNullOrEmpty(input.get("SSOProperties"))) {
        SsoSettings.apply(input, requestSettings);
        if (SsoSettings.getAuthType(input) == AuthType.AZURE_AD && protocol.toLowerCase().startsWith("s3")) {
          componentName = "s3"; 
        }
      }
    }

    String operationName = context.getInput("operation");
    if (StringUtils.equalsIgnoreCase(componentName, "box")) {
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL")) {
        ConnectionAttributes.boxGetAuthorizationUrl(context, requestSettings);
      } else if (!StringUtils.isNullOrEmpty(requestSettings.getAttr("grant_type")) && requestSettings.getAttr("grant_type").equals("REFRESH")) {
        requestSettings.setAttr("refresh_token", requestSettings.getAttr("oauthrefreshtoken"));
        ConnectionAttributes.boxRefreshToken(context, requestSettings);
      } else {
        ConnectionAttributes.boxGetAccessToken(context, requestSettings);
      }
    } else if (StringUtils.equalsIgnoreCase(componentName, "GDrive") || StringUtils.equalsIgnoreCase(componentName, "GS")) {
      
      
      // Settings are prepared before defaults so that defaults only fill attributes still empty.
      applyConnectionSettings(requestSettings);
      applyDefaults(requestSettings);
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL")) {
        ConnectionAttributes.googleGetAuthorizationUrl(context, requestSettings, callback);
      } else {
        ConnectionAttributes.googleGetAccessToken(context, requestSettings, callback);
      }
    } else if (StringUtils.equalsIgnoreCase(componentName, "Dropbox")) {
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL")) {
        ConnectionAttributes.dropboxGetAuthorizationUrl(context, requestSettings, callback);
      } else if (StringUtils.equalsIgnoreCase(operationName, "RefreshOAuthAccessToken")) {
        ConnectionAttributes.dropboxRefreshToken(context, requestSettings, callback);
      } else {
        ConnectionAttributes.dropboxGetAccessToken(context, requestSettings, callback);
      }
    }
    
    else if (StringUtils.equalsIgnoreCase(componentName, "SpRest")) {
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL"))
        ConnectionAttributes.sharePointGetAuthorizationUrl(context, requestSettings,callback);
      else
        ConnectionAttributes.sharePointGetAccessToken(context, requestSettings,callback);
    } else if (StringUtils.equalsIgnoreCase(componentName, "OneDrive")) {
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL"))
        ConnectionAttributes.oneDriveGetAuthorizationUrl(context, requestSettings, callback);
      else
        ConnectionAttributes.oneDriveGetAccessToken(context, requestSettings,callback);
    } else if (StringUtils.equalsIgnoreCase(componentName, "ADL") || StringUtils.equalsIgnoreCase(componentName, "ABFSS")) {
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL")) {
        ConnectionAttributes.azureDataLakeGetAuthorizationUrl(context, requestSettings,callback);
      } else {
        ConnectionAttributes.azureDataLakeGetAccessToken(context, requestSettings,callback);
      }
    } else if (StringUtils.equalsIgnoreCase(componentName, "S3")) {
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL"))
        ConnectionAttributes.s3GetAuthorizationUrl(context, requestSettings, callback);
      else
        ConnectionAttributes.s3GetAccessToken(context, requestSettings,callback);
    } else if (StringUtils.equalsIgnoreCase(componentName, "AzureBlob")) {
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL"))
        ConnectionAttributes.azureBlobGetAuthorizationUrl(context, requestSettings, callback);
      else
        ConnectionAttributes.azureBlobGetAccessToken(context, requestSettings,callback);
    }
    else {
      // Reached when no provider matched, including an empty protocol.
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL"))
        context.call(new DriveRequest(), requestSettings);
      else {
        if (!StringUtils.isNullOrEmpty(requestSettings.getAttr("grant_type")) && requestSettings.getAttr("grant_type").equals("REFRESH")) {
            requestSettings.setAttr("GrantType", "REFRESH");
        }
      
        context.call(new GenericRequest(), requestSettings);
      }
    }
  }

  /**
   * Fills only attributes that are empty. The scope covers both Drive and Cloud Storage full
   * control.
   */
  private static void applyDefaults(RSBItem item) throws RSBException {
    if (StringUtils.isNullOrEmpty(item.getAttr("authmode"))) {
      item.setAttr("authmode", "WEB");
    }
    if (StringUtils.isNullOrEmpty(item.getAttr("scope"))) {
      item.setAttr("scope", "https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/devstorage.full_control");
    }
    if (StringUtils.isNullOrEmpty(item.getAttr("access_type"))) {
      item.setAttr("access_type", "OFFLINE");
    }
  }

  private static void applyConnectionSettings(RSBItem requestSettings) throws RSBException {
    ItemHelper.prepareInput(requestSettings);
  }
}
