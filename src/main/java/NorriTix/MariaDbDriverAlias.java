/*
 * Declares an alias type that adds nothing to DriverAliasBase.
 */
package NorriTix;

class MariaDbDriverAlias extends DriverAliasBase {
}
