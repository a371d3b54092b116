/*
 * A remoting daemon service that names itself after the product and builds a RemotingServerImpl to
 * serve requests. It checks licensing from a runtime key first and falls back to the machine key's
 * license type.
 */
package NorriTix;

public class RemotingDaemon extends RemotingServiceBase
{
  @Override
  public void checkLicense() throws Exception	{
    // checkRuntimeKey reports through this one-element array. A positive parts[0] marks the daemon
    // licensed outright.
    int[] parts = new int[1];
    LicenseChecker.checkRuntimeKey(12, this.getClass(), runtimeKey, parts);
    String machineKey = LicenseChecker.GetMachineKey();
    String licType = LicenseInfo.LIC_TYPE_OF_LICENSE(machineKey);
    // The machine key license type is checked only when the runtime key gave no result and a
    // machine key exists.
    if(parts[0] > 0)
      licensed = true;
    else if(machineKey != null && machineKey.length() > 0)
      checkLicenseType(licType, "Acme JDBC Driver For REST 2021");
  }

  @Override
  protected String getServiceName()
  {
    return productName + " Remoting JDBC";
  }

  @Override
  public String getDescription()
  {
    return "Acme JDBC remoting daemon";
  }

  @Override
  protected RemotingServer createServer()
  {
    return new RemotingServerImpl();
  }

  /**
   * Starts the daemon with the options of the command line, for example
   * -port 3307 -connection "Location=/data;URI=/data/people.json" -user admin -password secret.
   */
  public static void main(String[] args) throws Exception
  {
    RemotingDaemon daemon = new RemotingDaemon();
    // Options must be set before start so the server sees them.
    daemon.setOptions(args);
    daemon.start();
  }
}
