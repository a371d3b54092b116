package NorriTix;

/**
 * One configuration setting given to a component as "Name=Value", or as "Name" alone to ask for
 * its value.
 */
class ConfigProperty {
  private final String name;
  private final String value;

  ConfigProperty(String setting) {
    int eq = setting.indexOf('=');
    name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
    value = eq < 0 ? null : setting.substring(eq + 1);
  }

  String getName() {
    return name;
  }

  /**
   * Whether this is the setting of that name, in any case.
   */
  boolean isNamed(String settingName) {
    return name.equalsIgnoreCase(settingName);
  }

  boolean nameIs(String settingName) {
    return isNamed(settingName);
  }

  /**
   * Whether the value is asked for rather than set.
   */
  boolean isQuery() {
    return value == null;
  }

  String getValue() {
    return value;
  }

  /**
   * "true" in any case, or a number other than 0, is true.
   */
  boolean getBoolean() {
    String v = value.trim();
    return v.equalsIgnoreCase("true") || v.matches("-?[0-9]+") && Integer.parseInt(v) != 0;
  }

  /**
   * The value as a whole number; one that is none fails.
   */
  int getInt() {
    return Integer.parseInt(value.trim());
  }
}
