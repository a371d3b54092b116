package NorriTix;

/**
 * What a decoder knows of its input: whether all of it has come (endOfInput), so that running out
 * is the end and not a wait for more.
 */
class DecoderOptions {
  boolean endOfInput;
}
