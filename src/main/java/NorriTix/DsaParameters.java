package NorriTix;

/**
 * DSA's parameters and key as unsigned big-endian bytes: p, q, g, the public y and the private x
 * (null when not given).
 */
public class DsaParameters {
  public byte[] p;
  public byte[] q;
  public byte[] g;
  public byte[] y;
  public byte[] x;
}
