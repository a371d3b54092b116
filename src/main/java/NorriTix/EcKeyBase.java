package NorriTix;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;

/**
 * Base for EC keys. It holds an optional public point, an optional private scalar and the curve
 * they belong to. The key type is always 3.
 */
abstract class EcKeyBase extends CryptoKey
{
  protected EcKeyBase()
  {
    keyType = 3;
  }

  /**
   * Requires a curve and at least one of the public point or private value, and builds only the
   * halves that are present. Any KeyFactory failure becomes error 280 with a generic message, and
   * the cause is not kept.
   */
  protected void initKey(String provider) throws ArchiveException
  {
    if(curveSpec==null)
      throw new ArchiveException(280, "EC key data contained no EC parameter.");
    if(publicPoint==null && privateValue==null)
      throw new ArchiveException(280, "EC key data contained no public or private values.");
    try
    {
      KeyFactory kf=getKeyFactory("EC", provider);
      if(publicPoint!=null)
        publicKey = kf.generatePublic(new ECPublicKeySpec(publicPoint,curveSpec));
      if(privateValue!=null)
        privateKey = kf.generatePrivate(new ECPrivateKeySpec(privateValue,curveSpec));
    }
    catch(Exception ex)
    {
      throw new ArchiveException(280, "Could not validate EC key data.");
    }
  }

  /**
   * Gets the size of the key, in bits.
   */
  @Override
  public int keySize()
  {
    // Prefers the curve field size, then the private scalar, then the public X coordinate. Without
    // a curve, a value with leading zero bits reports fewer bits than the curve size.
    if(curveSpec!=null)
      return curveSpec.getCurve().getField().getFieldSize();
    else if(privateValue!=null)
      return privateValue.bitLength();
    else if(publicPoint!=null)
      return publicPoint.getAffineX().bitLength();
    else 
      return 0;
  }

  /**
   * Builds the uncompressed form 0x04 || X || Y, with each coordinate left-padded to
   * EcCurves.coordinateSize(coordLen) bytes. With 32-byte coordinates the result is 1 + 32 + 32 =
   * 65 bytes.
   */
  public static byte [] encodeCoordinates(byte [] x, byte [] y, int coordLen)
  {
    ByteAccumulator bb=new ByteAccumulator();
    bb.write(0x04);
    bb.writeBytes(EcCurves.padLeft(x,EcCurves.coordinateSize(coordLen)));
    bb.writeBytes(EcCurves.padLeft(y,EcCurves.coordinateSize(coordLen)));
    return bb.toByteArray();
  }

  /**
   * Null input returns null. Only the uncompressed form of exactly 2n+1 bytes is accepted, so
   * compressed points are rejected. With n = 48, X is read from bytes 1 to 48 and Y from bytes 49
   * to 96, both as unsigned values.
   */
  public static ECPoint decodePoint(byte [] data, String oid)
  {
    if(data==null)
      return null;
    data=KeyEncoding.unwrapPoint(data);
    int coordLen=-1;
    coordLen=EcCurves.coordinateSize(EcCurves.curveIndexOf(oid));
    // A negative size means the OID did not resolve to a known curve.
    if(coordLen<0)
      throw new ArchiveException(280, "Error decoding key: unknown curve information.");
    if(data.length!=(2*coordLen)+1 || data[0]!=0x04)
      throw new ArchiveException(280, "Error decoding key: invalid EC public key.");
    return new ECPoint(new BigInteger(1,ByteUtils.copyRange(data,1,coordLen)),new BigInteger(1,ByteUtils.copyRange(data,coordLen+1,coordLen)));
  }

  /**
   * Converts a string representing a supported curve type to a java object.
   *
   * @param type         the curve type string
   * @return                the curve spec
   */
  protected static ECParameterSpec curveParams(String type)
  {
    Converter c=null;
    c=EcCurves.getCurve(EcCurves.curveIndexOf(type));
    if(c==null)
      throw new ArchiveException(280, "Error decoding key: unsupported EC curve.");
    // Every curve value is read as unsigned, so a leading byte with its high bit set does not turn
    // the value negative.
    EllipticCurve curve=new EllipticCurve(new ECFieldFp(new BigInteger(1,c.fieldPrime)), new BigInteger(1,c.coefficientA), new BigInteger(1,c.coefficientB),c.seed);
    ECPoint g = new ECPoint(new BigInteger(1,c.generatorX), new BigInteger(1,c.generatorY));
    // The cofactor is fixed at 1 for every curve built here.
    return new ECParameterSpec(curve, g, new BigInteger(1,c.order), 1);
  }

  /**
   * Converts a string representing a supported curve type to its corresponding OID string.
   *
   * @param curveName the curve type string
   * @return the OID string corresponding to the given curve type
   */
  public static String curveNameToOid(String curveName) 
  {
    // Matching ignores case. Only the three NIST prime curves are known, and any other name yields
    // null instead of an error.
    if(curveName==null)
      return null;
    String oid=null;
    if(curveName.equalsIgnoreCase("nistp256"))
      oid="1.2.840.10045.3.1.7";
    else if(curveName.equalsIgnoreCase("nistp384"))
      oid="1.3.132.0.34";
    else if (curveName.equalsIgnoreCase("nistp521"))
      oid="1.3.132.0.35";
    return oid;
  }

  /**
   * The inverse of curveNameToOid. An unknown OID also yields null.
   */
  public static String oidToCurveName(String oid)
  {
    if(oid==null)
      return null;
    String curveName=null;
    if(oid.equalsIgnoreCase("1.2.840.10045.3.1.7"))
      curveName="nistp256";
    else if(oid.equalsIgnoreCase("1.3.132.0.34"))
      curveName="nistp384";
    else if (oid.equalsIgnoreCase("1.3.132.0.35"))
      curveName="nistp521";
    return curveName;
  }

  /**
   * Returns an id number for a supported elliptic curve parameter spec.
   * @param  ecParams the parameter spec
   * @return the id number
   */
  public static int curveId(ECParameterSpec ecParams)
  {
    // A null spec yields -1. The field is cast to ECFieldFp, so a spec over a binary field throws
    // ClassCastException.
    if(ecParams==null)
      return -1;
    ECFieldFp fp=(ECFieldFp)ecParams.getCurve().getField();
    // BigInteger.toByteArray gives two's complement bytes and may add a leading zero byte, unlike
    // the unsigned values curveParams reads.
    return EcCurves.findCurve(new Converter(toBytes(fp.getP()), toBytes(ecParams.getCurve().getA()), toBytes(ecParams.getCurve().getB()), toBytes(ecParams.getGenerator().getAffineX()),toBytes(ecParams.getGenerator().getAffineY()), toBytes(ecParams.getOrder()),ecParams.getCurve().getSeed(),""));
  }

  /**
   * Return a byte array of a BigInteger.
   *
   * @param bi the value to be converted
   * @return   the byte array
   */
  protected static byte [] toBytes(BigInteger bi)
  {
    // Passes null through instead of throwing.
    if(bi==null)
      return null;
    return bi.toByteArray();
  }

  protected ECPoint publicPoint = null;
  protected java.math.BigInteger privateValue = null;
  protected ECParameterSpec curveSpec = null;

}
