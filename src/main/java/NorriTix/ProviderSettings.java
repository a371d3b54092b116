package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Fills a document request's item with what a store's connection settings give it, before the
 * URI is resolved.
 */
public class ProviderSettings {
  /**
   * ADLS Gen1: the account is the item's, else AzureStorageAccount, AzureAccount or Account; the
   * token is the item's, else OAuthAccessToken.
   */
  public static void applyAdl(RSBContext context, RSBItem item) throws RSBException {
    ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
    item.setAttr("account", StringUtils.defaultIfEmpty(item.getAttr("account"), StringUtils.defaultIfEmpty(connection.get("AzureStorageAccount"),
        StringUtils.defaultIfEmpty(connection.get("AzureAccount"), connection.get("Account")))));
    if (StringUtils.isNullOrEmpty(item.getAttr("token")) && !StringUtils.isNullOrEmpty(connection.get("OAuthAccessToken"))) {
      item.setAttr("token", connection.get("OAuthAccessToken"));
    }
  }
}
