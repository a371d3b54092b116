package NorriTix;


/**
 * The traditional PKZIP stream cipher: three keys, set from the password, are stirred with each
 * plain byte; nextKeyByte gives the byte the next data byte is XORed with.
 */
class StreamCipher {
  private static final int[] CRC_TABLE = new int[256];

  static {
    for (int n = 0; n < 256; n++) {
      int c = n;
      for (int k = 0; k < 8; k++) {
        c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
      }
      CRC_TABLE[n] = c;
    }
  }

  private int key0 = 0x12345678;
  private int key1 = 0x23456789;
  private int key2 = 0x34567890;

  StreamCipher(byte[] password) {
    for (byte b : password) {
      update(b);
    }
  }

  private static int crc(int crc, int b) {
    return (crc >>> 8) ^ CRC_TABLE[(crc ^ b) & 0xFF];
  }

  /** Stirs the keys with a plain byte. */
  void update(byte b) {
    key0 = crc(key0, b);
    key1 = (key1 + (key0 & 0xFF)) * 134775813 + 1;
    key2 = crc(key2, key1 >>> 24);
  }

  int nextKeyByte() {
    int t = (key2 | 2) & 0xFFFF;
    return ((t * (t ^ 1)) >>> 8) & 0xFF;
  }
}
