package NorriTix;

/**
 * Base of the classes that hold a block cipher's routines on a block.
 */
public abstract class BaseBlockCipher {
}
