/*
 * Declares ProviderBase as a StorageFolder subclass adding no members.
 */
package NorriTix;

public class ProviderBase extends StorageFolder {}
