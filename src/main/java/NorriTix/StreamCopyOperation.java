/*
 * Pass-through coder that copies its bound input stream to its bound output stream and writes an
 * optional prefix first. run passes the size from output info 0 to the copier and wraps IO errors
 * in ArchiveException. bindInput and bindOutput must be called before run so that both streams are
 * set.
 */
package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamCopyOperation extends CoderBase
{
  private InputStream input;
  private OutputStream output;
  private byte[] data;

  public StreamCopyOperation()
  {
    super(196865L);
  }

  @Override
  public void run() throws ArchiveException
  {
    getInputInfo(0).getValue();
    long size = getOutputInfo(0).getValue();

    try
    {
      StreamCopier stream = new StreamCopier();
      // The prefix is written only when it is non-null and non-empty.
      if ((this.data != null) && (this.data.length > 0)) {
        stream.writePrefix(this.data);
      }
      stream.copy(this.input, this.output, size);
    } catch (IOException exc) {
      // IOException is wrapped so callers handle only ArchiveException.
      throw new ArchiveException(exc);
    }
  }

  @Override
  public void setPrefix(byte[] prefix)
  {
    this.data = prefix;
  }

  @Override
  public void bindInput(int index, Seekable fi)
    throws ArchiveException
  {
    super.bindInput(index, fi);
    this.input = fi.getInputStream();
  }

  @Override
  public void bindOutput(int index, OutputTarget fi) throws ArchiveException {
    super.bindOutput(index, fi);
    this.output = fi.getOutputStream();
  }
}
