package NorriTix;

/**
 * An authenticated cipher set to encrypt or decrypt a message whole: finalBlock codes the
 * message; an encryptor's tag is then getTag, a decryptor checks the tag it was given.
 */
public interface AeadEngine extends CipherEngine {
  byte[] getTag();
}
