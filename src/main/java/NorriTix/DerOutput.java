package NorriTix;

/**
 * DER being written (DerWriter under the name some structures use).
 */
public class DerOutput extends DerWriter {
}
