package NorriTix;

import java.math.BigInteger;

/**
 * An RSA private key read from a key file: its primes p and q, private exponent d, the CRT
 * exponents dp and dq and coefficient qInv, and the password the file was read with.
 */
abstract class KeyDecoderBase {
  protected BigInteger p;
  protected BigInteger q;
  protected BigInteger d;
  protected BigInteger dp;
  protected BigInteger dq;
  protected BigInteger qInv;
  protected String password;

  public void setPassword(String password) {
    this.password = password;
  }
}
