package NorriTix;

import java.math.BigInteger;

/**
 * A small INTEGER, as a structure's version: version.
 */
class QueryResultCore extends IntegerField {
  int version;

  @Override
  protected void decodeContent() {
    super.decodeContent();
    version = value.intValue();
  }

  @Override
  protected byte[] encodeContent() {
    value = BigInteger.valueOf(version);
    return super.encodeContent();
  }
}
