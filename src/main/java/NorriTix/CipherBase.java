package NorriTix;

/**
 * Base of the classes that hold a cipher's routines on a block.
 */
public abstract class CipherBase {
}
