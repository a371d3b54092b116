/*
 * An empty package-private subclass of CryptoParametersBase that adds no members.
 */
package NorriTix;

class BaseStorageAdapter extends CryptoParametersBase {
}
