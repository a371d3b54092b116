package NorriTix;

/**
 * A record a StreamWriter writes: its bytes.
 */
interface DataRecord {
  byte[] toBytes();
}
