package NorriTix;

/**
 * The level a privilege is held at: not held (NO) or held (YES).
 */
public enum PrivilegeLevel {
  NO,
  YES
}
