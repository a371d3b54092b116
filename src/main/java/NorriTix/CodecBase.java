package NorriTix;

/**
 * A codec over its compression engine (null for the default one).
 */
public class CodecBase {
  protected final CompressionEngine engine;

  public CodecBase(CompressionEngine engine) {
    this.engine = engine;
  }
}
