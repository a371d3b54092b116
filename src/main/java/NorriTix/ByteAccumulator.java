package NorriTix;

/**
 * Bytes written in pieces, read back as one array.
 */
public class ByteAccumulator extends java.io.ByteArrayOutputStream {
}
