package NorriTix;

/**
 * The compressor DeflateStreamBase makes when none is given: raw deflate through Compressor, the
 * one whose level setLevel sets.
 */
class ZlibDeflater extends Compressor {
}
