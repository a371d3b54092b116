package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * The operations the built-in scripts call as restadoGet, restadoSysTables, ...: each runs the
 * REST provider's operation of the same suffix in the format the Format property names
 * (xmlproviderGet for XML, jsonproviderGet otherwise).
 */
public class RestadoOperation extends RestProvider implements RSBOperation {
  protected RestadoOperation(String suffix) {
    label = suffix;
  }

  @Override
  public String info() {
    return "";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    initialize(context);
    String prefix = "XML".equalsIgnoreCase(item.getAttr("format")) ? "xmlprovider" : "jsonprovider";
    resolveOperation(prefix + label).exec(context);
  }

  /** restadoGet */
  public static class Get extends RestadoOperation {
    public Get() {
      super("Get");
    }
  }

  /** restadoSysTables */
  public static class SysTables extends RestadoOperation {
    public SysTables() {
      super("SysTables");
    }
  }

  /** restadoSysTableColumns */
  public static class SysTableColumns extends RestadoOperation {
    public SysTableColumns() {
      super("SysTableColumns");
    }
  }

  /** restadoCreateSchema */
  public static class CreateSchema extends RestadoOperation {
    public CreateSchema() {
      super("CreateSchema");
    }
  }

  /** restadoTestConnection */
  public static class TestConnection extends RestadoOperation {
    public TestConnection() {
      super("TestConnection");
    }
  }

  /** restadoDisconnect */
  public static class Disconnect extends RestadoOperation {
    public Disconnect() {
      super("Disconnect");
    }
  }
}
