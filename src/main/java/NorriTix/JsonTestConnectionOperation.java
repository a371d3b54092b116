package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Tests a JSON connection: the first URI is opened and its start read (without parsing), or,
 * without a URI, the schema files in Location must describe a table.
 */
public class JsonTestConnectionOperation extends JsonProviderBase implements RSBOperation {
  @Override
  public String info() {
    return "";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    init(context);
    UriHelper.splitSources(context, item, uriSeparator, wildcardChar);
    if (!StringUtils.isNullOrEmpty(item.getAttr("uri", 0))) {
      item.setAttr("parsedata", "false");
      context.call(new JsonTableOperation(), item, pushed -> { });
    } else if (connection.getTables(null, null, null).length == 0) {
      throw new ConnectorException("URI or DataSource must be set if schemas are not available in " + connection.getProductName());
    }
    context.setOutput("success", "true");
    context.pushItem();
  }
}
