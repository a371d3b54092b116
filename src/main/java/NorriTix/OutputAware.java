package NorriTix;

/**
 * An encoder that puts its output out through consume, to the sink set.
 */
interface OutputAware {
  void setOutput(ByteSink output);

  void consume(byte[] data, int position, int length);
}
