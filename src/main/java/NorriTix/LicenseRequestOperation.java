/*
 * Downloads a license file from the license server and saves it in a given directory. With no
 * ProductKey it requests a trial, which requires Name and Email; with a key it requests a full
 * license. The response must start with REGEDIT4, and the file is saved under the JDBC package
 * name plus .lic inside FileLocation.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

final class LicenseRequestOperation implements RSBOperation
{
  @Override
  public String info()
  {
    return null;
  }

  @Override
  public void exec(RSBContext context) throws RSBException
  {
    String name = context.getInput("Name");
    String email = context.getInput("Email");
    String key = context.getInput("ProductKey");
    String location = context.getInput("FileLocation");
    // A missing or empty key selects the trial path.
    boolean trial = StringUtils.isNullOrEmpty(key);

    if (trial) {
      if (StringUtils.isNullOrEmpty(name)) {
        throw ExceptionFactory.create("", "The 'Name' is required.", new Object[0]);
      }
      if (StringUtils.isNullOrEmpty(email)) {
        throw ExceptionFactory.create("", "The 'Email' is required.", new Object[0]);
      }
    }

    // FileLocation is checked in order: it must be given, it must exist, and it must be a
    // directory.
    if (StringUtils.isNullOrEmpty(location))
      throw ExceptionFactory.create("", "The 'FileLocation' is required.", new Object[0]);
    if (!StringUtils.exists(location)) {
      throw ExceptionFactory.create("", "The location doesn't exist. '{0}'", new Object[] { location });
    }

    if (!StringUtils.isDirectory(location)) {
      throw ExceptionFactory.create("", "The FileLocation should be a directory name.", new Object[0]);
    }

    String product = RestDriverInfo.productCode;
    String build = RestDriverInfo.buildId;
    String setup = RestDriverInfo.jdbcPackageName;

    String lang = RestDriverInfo.getInfo("Lang");
    // No language or English uses the base server; any other language code is added as a path
    // segment.
    String server = (StringUtils.isNullOrEmpty(lang)) || (StringUtils.equalsIgnoreCase("en", lang)) ? "lic.vendor.example" : "lic.vendor.example/" + lang;

    String licType = trial ? "trial license" : "license";
    String nodeId = LicenseInfo.LIC_GETNODEID();

    StringBuilder url = new StringBuilder();
    // Name is sent as both uid and name. Values are appended here as they are, with EncodeURL=true
    // set on the connection below.
    url.append("http://").append(server).append("/lic/").append("?prod=").append(product).append("&nodeid=").append(nodeId).append("&bld=").append(build).append("&uid=").append(name).append("&name=").append(name).append("&email=").append(email).append("&canemail=").append("0").append("&c=").append("1").append("&setup=").append("true");

    // A trial adds a=itrial and exp=0, while a full license sends the key as sno together with
    // rtk=true and a=xset.
    if (trial) {
      url.append("&a=").append("itrial");
      url.append("&exp=").append("0");
    } else {
      url.append("&sno=").append(key);
      url.append("&rtk=").append("true");
      url.append("&a=").append("xset");
    }

    BaseNode fconnection = new BaseNode(null, this);
    try {
      fconnection.setConfig("EncodeURL=true");
      fconnection.setRequestMode(1);
      fconnection.get(url.toString());
    } catch (Exception e) {
      // Transfer errors are rethrown with the license type and the error text.
      throw ExceptionFactory.create("", "Unable to download {0} file: {1}", new Object[] { licType, StringUtils.describe(e), e });
    }

    String licFile = StringUtils.toText(fconnection.getTransferredData());
    // A body without the REGEDIT4 prefix is rejected, and its text is included in the message.
    if (!licFile.startsWith("REGEDIT4"))
    {
      throw ExceptionFactory.create("", "Invalid {0} data: {1}", new Object[] { licType, licFile });
    }

    String fileName = StringUtils.combinePath(location, setup + ".lic");

    try
    {
      StringUtils.writeFile(licFile, fileName, false);
    } catch (Exception e) {
      // Write errors are reported with the license type and the error text.
      throw ExceptionFactory.create("", "Unable to write {0} file: {1}", new Object[] { licType, StringUtils.describe(e), e });
    }
  }
}
