package NorriTix;

/**
 * An elliptic curve over a prime field: its prime, coefficients a and b, generator, order and
 * seed (unsigned big-endian bytes), and name.
 */
public class Converter {
  public final byte[] fieldPrime;
  public final byte[] coefficientA;
  public final byte[] coefficientB;
  public final byte[] generatorX;
  public final byte[] generatorY;
  public final byte[] order;
  public final byte[] seed;
  public final String name;

  public Converter(byte[] fieldPrime, byte[] coefficientA, byte[] coefficientB, byte[] generatorX, byte[] generatorY, byte[] order, byte[] seed, String name) {
    this.fieldPrime = fieldPrime;
    this.coefficientA = coefficientA;
    this.coefficientB = coefficientB;
    this.generatorX = generatorX;
    this.generatorY = generatorY;
    this.order = order;
    this.seed = seed;
    this.name = name;
  }
}
