/*
 * Keyed hash over SHA384; the no-argument constructor passes a null key.
 */
package NorriTix;

public class Sha384Mac extends KeyedHash {
  public Sha384Mac() throws OperationException {
    this(null);
  }

  public Sha384Mac(byte[] key) throws OperationException {
    super("SHA384", key);
  }
} 
// class Sha384Mac
