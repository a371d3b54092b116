package NorriTix;

/**
 * The base of the outputs a compressing stream writes to. With noWrap set, the stream writes raw
 * deflate data, without the zlib header and trailer.
 */
abstract class OutputWrapperBase implements ByteOutput {
  protected boolean noWrap;

  void setNoWrap(boolean noWrap) {
    this.noWrap = noWrap;
  }

  boolean isNoWrap() {
    return noWrap;
  }
}
