package NorriTix;

/**
 * Implements the PBKDF2 generation function as defined in PKCS5 v2.0 / RFC2898.
 **/
public class Pbkdf2Generator {
  /**
   * The password.
   */ 
  byte[] password = null;

  /**
   * The salt component.
   */ 
  byte[] salt = null;
  
  /**
   * The number of iterations to use.
   */
  int iterations = 0;

  /**
   * Default constructor
   */
  public Pbkdf2Generator() {
  }
  
  /**
   * Constructor to initialize the struct.
   * @param password
   * @param salt
   * @param iterations
   */
  public Pbkdf2Generator(byte[] password, byte[] salt, int iterations) {
    this.password = password;
    this.salt = salt;
    this.iterations = iterations;
  }
  
  /**
   * Generates a HMAC SHA-1 message authentication code for the data specified and the password provided.
   * @param key
   * @param data
   * @return
   * @throws OperationException
   */
  private byte[] hmacSha1(byte[] key, byte[] data) throws OperationException {    
    return CipherFactory.mac("hmacsha1", key, data);
  }
  
  /**
   * Acts as f(P, S, c, i) in PBKDF2 to generate a block.
   * @param P
   * @param S
   * @param i
   * @return
   * @throws OperationException
   */
  private byte[] pbkdf2Block(byte[] P, byte[] S, int i) throws OperationException {
    // primer byte block
    byte[] Si = new byte[S.length + 4];
    System.arraycopy(S, 0, Si, 0, S.length);
    // not a 32-bit integer - this is a byte[4]
    Si[Si.length - 1] = (byte)i;    
    byte[] Ui = Si;
    // lengthof(HMAC_SHA1) == 160
    byte[] T = new byte[(160 / 8)];
    
    // With iterations at 0, the loop never runs and the block is all zeros.
    for(int c = 1; c <= iterations; c++) {
      Ui = hmacSha1(P, Ui);
      
      for(int t = 0; t < Ui.length; t++)
        T[t] ^= Ui[t];
    }
    
    return T;
  }
  
  /**
   * Generates a cryptographic key in accordance with PKCS5 v2.0 / RFC2898.
   * @param keySize
   * @return
   */
  public byte[] derive(int keySize) throws OperationException {
    final int hLen = (160 / 8);        
    // Example: keySize 32 gives l = 1 + 31/20 = 2 blocks and r = 32 - 20 = 12 bytes taken from the
    // last block. keySize 0 gives l = 1 and r = 0, so one block is computed and an empty array is
    // returned.
    final int l = 1 + (keySize - 1) / hLen;
    final int r = keySize - hLen * (l - 1);
    byte[] dk = new byte[keySize];    
    byte[] T = new byte[hLen];
        
    for(int i = 0; i < l; i++) {
      // Block indexes start at 1.
      byte[] BLOCK = pbkdf2Block(password, salt, i + 1);
      int copyLength = (i + 1 == l) ? r : hLen;
      
      System.arraycopy(BLOCK, 0, dk, i * hLen, copyLength);
    }
    
    return dk;
  }
}
