/*
 * Declares an abstract subclass of BlockCipher that adds no members of its own.
 */
package NorriTix;

public abstract class AbstractStringFunction extends BlockCipher {
}
