package NorriTix;

/**
 * Where a script element starts: the script's file name and line.
 */
public class SourcePosition {
  public final String file;
  public final int line;

  public SourcePosition(String file, int line) {
    this.file = file;
    this.line = line;
  }

  @Override
  public String toString() {
    return (file == null || file.length() == 0 ? "script" : file) + ":" + line;
  }
}
