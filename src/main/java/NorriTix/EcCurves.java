package NorriTix;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/**
 * The curves of SSH's EC keys, numbered 0 nistp256, 1 nistp384, 2 nistp521, each known by its
 * OID, its SSH name or its SEC name; their parameters are the JDK's.
 */
class EcCurves {
  private static final String[][] NAMES = { { "1.2.840.10045.3.1.7", "nistp256", "secp256r1" }, { "1.3.132.0.34", "nistp384", "secp384r1" },
      { "1.3.132.0.35", "nistp521", "secp521r1" } };
  private static final int[] COORDINATES = { 32, 48, 66 };

  /**
   * The number of the curve of the OID or name, -1 for another.
   */
  static int curveIndexOf(String oidOrName) {
    for (int i = 0; oidOrName != null && i < NAMES.length; i++) {
      for (String n : NAMES[i]) {
        if (n.equalsIgnoreCase(oidOrName) || oidOrName.toLowerCase().endsWith("-" + n)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * The bytes of a coordinate on the curve of the number, -1 for another.
   */
  static int coordinateSize(int index) {
    return index >= 0 && index < COORDINATES.length ? COORDINATES[index] : -1;
  }

  /**
   * The parameters of the curve of the number, null for another.
   */
  static Converter getCurve(int index) {
    if (index < 0 || index >= NAMES.length) {
      return null;
    }
    try {
      AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
      params.init(new ECGenParameterSpec(NAMES[index][2]));
      ECParameterSpec spec = params.getParameterSpec(ECParameterSpec.class);
      return new Converter(unsigned(((ECFieldFp) spec.getCurve().getField()).getP()), unsigned(spec.getCurve().getA()), unsigned(spec.getCurve().getB()),
          unsigned(spec.getGenerator().getAffineX()), unsigned(spec.getGenerator().getAffineY()), unsigned(spec.getOrder()), spec.getCurve().getSeed(), NAMES[index][1]);
    } catch (java.security.GeneralSecurityException e) {
      return null;
    }
  }

  /**
   * The number of the curve with these parameters (prime, coefficients, generator and order), -1
   * for another.
   */
  static int findCurve(Converter curve) {
    for (int i = 0; i < NAMES.length; i++) {
      Converter c = getCurve(i);
      if (c != null && same(c.fieldPrime, curve.fieldPrime) && same(c.coefficientA, curve.coefficientA) && same(c.coefficientB, curve.coefficientB)
          && same(c.generatorX, curve.generatorX) && same(c.generatorY, curve.generatorY) && same(c.order, curve.order)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * The value in exactly length bytes: zeros put in front, or leading zeros dropped.
   */
  static byte[] padLeft(byte[] value, int length) {
    byte[] out = new byte[length];
    int n = Math.min(value.length, length);
    System.arraycopy(value, value.length - n, out, length - n, n);
    return out;
  }

  private static boolean same(byte[] a, byte[] b) {
    return a != null && b != null && new BigInteger(1, a).equals(new BigInteger(1, b));
  }

  private static byte[] unsigned(BigInteger value) {
    byte[] b = value.toByteArray();
    return b.length > 1 && b[0] == 0 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
  }
}
