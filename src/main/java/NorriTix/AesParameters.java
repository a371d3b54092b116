package NorriTix;

/**
 * The sizes of WinZip AES encryption for a key of 128, 192 or 256 bits: the salt is half as long
 * as the key.
 */
class AesParameters {
  private final int keyLength;

  AesParameters(int keyBits) {
    keyLength = keyBits / 8;
  }

  int getKeyLength() {
    return keyLength;
  }

  int getSaltLength() {
    return keyLength / 2;
  }
}
