/*
 * Receives a connection request, chooses a cloud service from the protocol string, fills request
 * settings for it and runs the matching operation. exec saves the context, reads the "connection"
 * object and takes the protocol from the DataSource property, then the URI property, then the URI
 * input. routeRequest copies the input item into a new settings item, picks a component name from
 * the protocol prefix, and dispatches on the "operation" input to a ConnectionAttributes run
 * method, or to context.call with a GenericRequest when no component was chosen. Items fired back
 * through this object reach fireItem, which pushes them through the context saved by exec, so exec
 * must run first.
 */
package NorriTix;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class CloudConnectorOperation implements RSBCallback, RSBOperation {

  /**
   * Null until exec stores the running context; fireItem depends on it being set.
   */
  private RSBContext context = null;

  
  @Override
  public void fireItem(RSBItem item) throws RSBException {
    // Each item is prepared for output before it is pushed onto the context.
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
    // Assumes the context holds a ConnectionProperties object under "connection"; a different type
    // fails on this cast.
    ConnectionProperties input = (ConnectionProperties) this.context.getObject("connection");

    // Precedence example: DataSource "box" wins over any URI; with DataSource empty and URI
    // property "gdrive", "gdrive" is used; only when both are empty is the URI input read.
    String protocol = StringUtils.defaultIfEmpty(input.get("DataSource"), StringUtils.defaultIfEmpty(input.get("URI"), context.getInput("URI")));
    routeRequest(protocol, input, context, this);
  }

  private static void routeRequest(String protocol, ConnectionProperties input, RSBContext context,
      RSBCallback callback) throws RSBException {
    // Stays empty when no prefix matches, which sends the request to the generic GenericRequest
    // branch at the end.
    String componentName = "";
    RSBItem requestSettings = context.createItem();
    // Each request works on a copy of the input attributes, so the settings applied below go onto
    // the copy and not onto the input item.
    StringUtils.copyAttributes(context.getInputItem(), requestSettings, false);

    
    // A null or empty protocol skips every prefix test and leaves the component name empty.
    if (!StringUtils.isNullOrEmpty(protocol)) {
      // Prefixes are compared in lower case and in this order, and the first match wins, so "BOX"
      // and "box" both select box.
      if (protocol.toLowerCase().startsWith("box")) {
        ConnectionAttributes.applyOAuthContext(context, requestSettings);
        componentName = "box"; 
      } else if (protocol.toLowerCase().startsWith("gdrive")) {
        ConnectionAttributes.setupConnectionFromContext(context, requestSettings);
        componentName = "gdrive"; 
      } else if (protocol.toLowerCase().startsWith("gs")) {
        ConnectionAttributes.applyStorageSettings(context, requestSettings);
        // The "gs" prefix applies storage settings but uses the component name "gdrive", so it is
        // handled by the Google Drive branch below.
        componentName = "gdrive"; 
      } else if (protocol.toLowerCase().startsWith("dropbox")) {
        ConnectionAttributes.applyDropboxTeamContext(context, requestSettings);
        componentName = "dropbox"; 
      }
      
      else if (protocol.toLowerCase().startsWith("sprest")) {
        ConnectionAttributes.applyOAuthProvider(requestSettings, context);
        componentName = "sprest"; 
      } else if (protocol.toLowerCase().startsWith("onedrive")) {
        ConnectionAttributes.applyOAuthProviderContext(context, requestSettings);
        componentName = "onedrive"; 
      } else if (protocol.toLowerCase().startsWith("adl")) {
        ConnectionAttributes.applyAzureStorageContext(context, requestSettings);
        componentName = "adl"; 
      } else if (protocol.toLowerCase().startsWith("abfss")) {
        ConnectionAttributes.applyAzureDataLakeStore(requestSettings, input);
        componentName = "abfss"; 
      } else if (protocol.toLowerCase().startsWith("azureblob")) {
        ConnectionAttributes.applyAzureOAuth(requestSettings, input);
        componentName = "azureblob"; 
      } else if (!StringUtils.isNullOrEmpty(input.get("SSOProperties"))) {
        SsoSettings.applySsoProperties(input, requestSettings);
        if (SsoSettings.getAuthType(input) == AuthType.AZURE_AD && protocol.toLowerCase().startsWith("s3")) {
          componentName = "s3"; 
        }
      }
    }

    // The operation input chooses the step within each service, for example fetching an
    // authorization URL versus getting or refreshing a token.
    String operationName = context.getInput("operation");
    // Component names are compared ignoring case, so "gdrive" set above matches "GDrive" here.
    if (StringUtils.equalsIgnoreCase(componentName, "box")) {
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL")) {
        ConnectionAttributes.runAuthorizationOperation(context, requestSettings);
      } else if (!StringUtils.isNullOrEmpty(requestSettings.getAttr("grant_type")) && requestSettings.getAttr("grant_type").equals("REFRESH")) {
        requestSettings.setAttr("refresh_token", requestSettings.getAttr("oauthrefreshtoken"));
        ConnectionAttributes.runRefreshOperation(context, requestSettings);
      } else {
        ConnectionAttributes.runTokenOperation(context, requestSettings);
      }
    } else if (StringUtils.equalsIgnoreCase(componentName, "GDrive") || StringUtils.equalsIgnoreCase(componentName, "GS")) {
      
      
      // Input is prepared first, then defaults fill only the attributes still empty, so values
      // supplied by the caller are kept.
      applyConnectionSettings(requestSettings);
      applyDefaults(requestSettings);
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL")) {
        ConnectionAttributes.runListOperation(context, requestSettings, callback);
      } else {
        ConnectionAttributes.runTransferOperation(context, requestSettings, callback);
      }
    } else if (StringUtils.equalsIgnoreCase(componentName, "Dropbox")) {
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL")) {
        ConnectionAttributes.runDropboxListOperation(context, requestSettings, callback);
      } else if (StringUtils.equalsIgnoreCase(operationName, "RefreshOAuthAccessToken")) {
        ConnectionAttributes.runDropboxTransferOperation(context, requestSettings, callback);
      } else {
        ConnectionAttributes.runDropboxTokenOperation(context, requestSettings, callback);
      }
    }
    
    else if (StringUtils.equalsIgnoreCase(componentName, "SpRest")) {
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL"))
        ConnectionAttributes.runSharePointUrlOperation(context, requestSettings,callback);
      else
        ConnectionAttributes.runSharePointTokenOperation(context, requestSettings,callback);
    } else if (StringUtils.equalsIgnoreCase(componentName, "OneDrive")) {
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL"))
        ConnectionAttributes.runResourceListOperation(context, requestSettings, callback);
      else
        ConnectionAttributes.runResourceTransferOperation(context, requestSettings,callback);
    } else if (StringUtils.equalsIgnoreCase(componentName, "ADL") || StringUtils.equalsIgnoreCase(componentName, "ABFSS")) {
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL")) {
        ConnectionAttributes.runAuthUrlOperation(context, requestSettings,callback);
      } else {
        ConnectionAttributes.runAzureTokenOperation(context, requestSettings,callback);
      }
    } else if (StringUtils.equalsIgnoreCase(componentName, "S3")) {
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL"))
        ConnectionAttributes.runOAuth2Operation(context, requestSettings, callback);
      else
        ConnectionAttributes.runContextOperation(context, requestSettings,callback);
    } else if (StringUtils.equalsIgnoreCase(componentName, "AzureBlob")) {
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL"))
        ConnectionAttributes.runItemCopyOperation(context, requestSettings, callback);
      else
        ConnectionAttributes.runItemCopyOperation(context, requestSettings,callback);
    }
    else {
      // Generic path for an empty component name, including the SSO case that did not resolve to
      // s3.
      if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL"))
        context.call(new GenericRequest(), requestSettings);
      else {
        // A refresh request is marked by also setting GrantType to "REFRESH" before the generic
        // call.
        if (!StringUtils.isNullOrEmpty(requestSettings.getAttr("grant_type")) && requestSettings.getAttr("grant_type").equals("REFRESH")) {
            requestSettings.setAttr("GrantType", "REFRESH");
        }
      
        context.call(new GenericRequest(), requestSettings);
      }
    }
  }

  /**
   * Sets authmode to WEB, the Drive and Storage scopes, and access_type OFFLINE, each only when
   * that attribute is null or empty.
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
