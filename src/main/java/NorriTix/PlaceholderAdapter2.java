/*
 * Declares no members of its own, so all of its behavior comes from CryptoParametersBase.
 */
package NorriTix;

class PlaceholderAdapter2 extends CryptoParametersBase
{
}
