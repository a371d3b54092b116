package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Disconnects: the rows kept for later pages are let go of and the ErrorInfo table is dropped.
 */
public class JsonDisconnectOperation implements RSBOperation {
  @Override
  public String info() {
    return "";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    ObjectRegistry store = (ObjectRegistry) context.getObject("statestore");
    if (store != null) {
      store.clear();
    }
    ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
    if (connection != null) {
      connection.getTableStore().dropTable(new TableRef("ErrorInfo"));
    }
    context.setOutput("success", "true");
    context.pushItem();
  }
}
