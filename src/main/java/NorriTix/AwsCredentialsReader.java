/*
 * Loads an INI-style credentials file into named profiles, translating the keys it recognizes into
 * connection property names, and lets callers poll whether the file has changed since it was
 * loaded. The constructor checks that the file exists, loads it and records its modification time.
 * Each non-blank section becomes one Profile, stored in the profiles map under the section name.
 * Keys outside the mapping are dropped, except that a credential_source of Ec2InstanceMetadata (in
 * any case) becomes UseEC2Roles=true. isModified shares lastModified with loading, so one change
 * is reported only once.
 */
package NorriTix;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import rssbus.RSBException;

public class AwsCredentialsReader {
  // maps the keys of the AWS configuration file to connection property names
  private static final HashMap<String, String> keyNames = new HashMap<String, String>();

  static {
    // Each entry renames one file key; for example, aws_access_key_id = X becomes the profile
    // setting AccessKey = X.
    keyNames.put("aws_access_key_id", "AccessKey");
    keyNames.put("aws_secret_access_key", "SecretKey");
    keyNames.put("aws_session_token", "SecurityToken");
    keyNames.put("role_arn", "RoleARN");
    keyNames.put("mfa_serial", "MfaSerialNumber");
  }

  private final HashMap<String, Profile> profiles = new HashMap<String, Profile>();

  private long lastModified;

  private final String filePath;

  public AwsCredentialsReader(String filePath) throws RSBException {
    this.filePath = filePath;
    this.loadProfiles();
  }

  private void loadProfiles() throws RSBException {
    if (!StringUtils.exists(filePath)) {
      throw new RSBException("AWSConfigurationReader",
          "Can't find configuration file in " + filePath);
    }

    IniFile ini = IniFile.load(filePath);

    // A failure to read the timestamp is ignored and leaves lastModified at 0, so the first
    // isModified call that can read the time reports a change.
    try {
      lastModified = StringUtils.lastModified(filePath);
    } catch (IOException e) {
    }

    for (String section : ini.getSections()) {
      if (StringUtils.isBlank(section)) {
        continue;
      }

      Profile profile = new Profile();

      for (String key : ini.getKeys(section)) {
        if (keyNames.containsKey(key)) {
          profile.putSetting(keyNames.get(key), ini.getValue(section, key));
        } else if ("credential_source".equals(key)
            && StringUtils.equalsIgnoreCase("Ec2InstanceMetadata", ini.getValue(section, key))) {
          profile.putSetting("UseEC2Roles", "true");
        }
      }

      // put replaces any profile already stored under the same section name.
      profiles.put(section, profile);
    }
  }

  /**
   * Returns the field itself rather than a copy, so changes a caller makes are seen by this
   * reader.
   */
  public HashMap<String, Profile> getProfiles() {
    return profiles;
  }

  /**
   * Moves lastModified forward when the file is newer, so later calls return false until the file
   * changes again; an I/O error counts as modified and leaves the stored time as it was.
   */
  public boolean isModified() {
    try {
      long current = StringUtils.lastModified(filePath);
      if (lastModified < current) {
        lastModified = current;
        return true;
      }
    } catch (IOException e) {
      return true;
    }

    return false;
  }

  public static class Profile {
    private final HashMap<String, String> settings = new HashMap<String, String>();

    public void putSetting(String key, String value) {
      settings.put(key, value);
    }

    public String getSetting(String key) {
      return settings.get(key);
    }

    /**
     * The array is sized from the map and filled in the order of the enumeration that
     * StringUtils.keys returns.
     */
    public String[] getKeys() {
      String[] keys = new String[settings.size()];
      Enumeration enumeration = StringUtils.keys(settings);
      int i = 0;
      while (enumeration.hasMoreElements()) {
        keys[i++] = (String) enumeration.nextElement();
      }

      return keys;
    }
  }
}
