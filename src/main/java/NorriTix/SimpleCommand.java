/*
 * Adds nothing to CryptoParametersBase; it only gives that base a concrete type.
 */
package NorriTix;

class SimpleCommand extends CryptoParametersBase {
}
