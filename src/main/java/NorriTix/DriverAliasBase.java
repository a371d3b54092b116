package NorriTix;

/**
 * The base of a driver's alias (MariaDbDriverAlias); the fragment calls no member of it.
 */
public abstract class DriverAliasBase {
}
