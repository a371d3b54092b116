package NorriTix;

/**
 * A cipher set to encrypt or decrypt, as the cipher classes that return it name it.
 */
public interface CipherEngine extends CipherInstance {
}
