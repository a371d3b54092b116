package NorriTix;

/**
 * What a connection's bytes pass through on their way in (a TLS session, say): the bytes written
 * to it come out, as the peer sent them, at its sink.
 */
interface FrameChannel {
  void setSink(ByteSink sink);

  void write(byte[] data, int offset, int length);
}
