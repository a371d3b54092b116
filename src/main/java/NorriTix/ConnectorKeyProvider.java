/*
 * Contract for sources that supply a list of connector keys.
 */
package NorriTix;

interface ConnectorKeyProvider {

	public String[] getKeys();
}
