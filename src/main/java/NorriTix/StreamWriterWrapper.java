package NorriTix;

import java.io.IOException;
import java.io.OutputStream;

class StreamWriterWrapper extends OutputStream implements RecordWriter {
  protected StreamWriter writer;

  @Override
  public void setPosition(long offset) {
    this.writer.a(offset);
  }
  
  /**
   * Leaves writer null, so every method fails until writer is assigned.
   */
  public StreamWriterWrapper() {}
  
  public StreamWriterWrapper(OutputStream output, StreamConfig streamConfig, String settings, StreamOptions options) {
    this.writer = new StreamWriter(new WriterOutputStream(output, options), streamConfig, settings);
  }
  
  @Override
  public void setFlag(boolean value) {
    this.writer.a(value);
  }

  @Override
  public void writeInt(int n) {
    ((StreamWriterBase) this.writer).a(n);
  }
  
  @Override
  public void setHeaderFlag(boolean exclude) {
    this.writer.h().a(exclude);
  }
  
  @Override
  public void writeRecord(DataRecord value) throws IOException {
    this.writer.a(value);
  }
  
  @Override
  public void flushWriter() throws IOException {
    this.writer.c();
  }
  
  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    this.writer.b(b, off, len);
  }
  
  /**
   * Keeps only the low 8 bits of b, as OutputStream requires, and routes through the array write.
   */
  @Override
  public void write(int b) throws IOException {
    byte[] bs = { (byte)b };
    write(bs, 0, 1);
  }
  
  /**
   * Finishing the output is separate from close, which calls f().
   */
  @Override
  public void endWriting() throws IOException {
    this.writer.e();
  }
  
  @Override
  public void close() throws IOException {
    this.writer.f();
  }
  
  @Override
  public void setName(String name) {
    this.writer.a(name);
  }
}
