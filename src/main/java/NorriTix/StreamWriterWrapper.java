/*
 * Adapts a StreamWriter to both OutputStream and RecordWriter, forwarding each call to the wrapped
 * writer. The four-argument constructor sends the writer's output through a WriterOutputStream
 * around the given stream. The no-argument constructor leaves the protected writer null, so it
 * must be assigned before any other method runs.
 */
package NorriTix;

import java.io.IOException;
import java.io.OutputStream;

class StreamWriterWrapper extends OutputStream implements RecordWriter {
  protected StreamWriter writer;

  @Override
  public void setPosition(long offset) {
    this.writer.setPosition(offset);
  }
  
  public StreamWriterWrapper() {}
  
  public StreamWriterWrapper(OutputStream output, StreamConfig streamConfig, String settings, StreamOptions options) {
    this.writer = new StreamWriter(new WriterOutputStream(output, options), streamConfig, settings);
  }
  
  @Override
  public void setFlag(boolean value) {
    this.writer.setFlag(value);
  }

  @Override
  public void writeInt(int n) {
    this.writer.writeInt(n);
  }
  
  @Override
  public void setHeaderFlag(boolean exclude) {
    this.writer.header().setExcluded(exclude);
  }
  
  @Override
  public void writeRecord(DataRecord value) throws IOException {
    this.writer.writeRecord(value);
  }
  
  @Override
  public void flushWriter() throws IOException {
    this.writer.flush();
  }
  
  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    this.writer.write(b, off, len);
  }
  
  @Override
  public void write(int b) throws IOException {
    // A single-byte write goes through the array overload using the low 8 bits of b, so 0x1FF
    // writes 0xFF.
    byte[] bs = { (byte)b };
    write(bs, 0, 1);
  }
  
  /**
   * Finishing the output is separate from close, which closes the writer.
   */
  @Override
  public void endWriting() throws IOException {
    this.writer.endWriting();
  }
  
  @Override
  public void close() throws IOException {
    this.writer.close();
  }
  
  @Override
  public void setName(String name) {
    this.writer.setName(name);
  }
}
