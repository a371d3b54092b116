package NorriTix;

import java.io.IOException;

import org.tukaani.xz.X86Options;

/**
 * The x86 branch filter (BCJ, method 03030103) of 7-Zip folders, which makes the addresses of
 * calls and jumps in executables absolute before they are packed; decoding makes them relative
 * again, through the xz library's filter.
 */
class BranchFilterCoder extends CoderBase {
  BranchFilterCoder(long id) {
    super(id);
  }

  @Override
  public void run() throws ArchiveException {
    try {
      new StreamCopier().copy(new X86Options().getInputStream(getInput(0).getInputStream()), getOutput(0).getOutputStream(), getOutputInfo(0).getValue());
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }
}
