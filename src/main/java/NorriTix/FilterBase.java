package NorriTix;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

/**
 * A JSON document opened on a file by a handle: set up with its settings and file, then opened,
 * which reads the input file into the reader's tree (an output file starts an empty document).
 */
public abstract class FilterBase extends JsonReader {
  protected final Hashtable<String, String> config = new Hashtable<String, String>();
  protected boolean enabled;
  protected String inputFile;
  protected String outputFile;

  /**
   * Keeps a setting written name=value (StringProcessingOptions and the like); reading the
   * document does not depend on them.
   */
  public void setConfig(String setting) {
    int eq = setting.indexOf('=');
    if (eq > 0) {
      config.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
    }
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setInputFile(String path) {
    inputFile = path;
    outputFile = null;
  }

  public void setOutputFile(String path) {
    outputFile = path;
    inputFile = null;
  }

  /**
   * Clears what an earlier open read.
   */
  public void initialize() {
    setInput("");
  }

  /**
   * Reads the input file into the tree; fails when the file cannot be read or is not JSON.
   */
  public void open() throws Exception {
    if (inputFile != null) {
      setInput(new String(Files.readAllBytes(new File(inputFile).toPath()), "UTF-8"));
      setSource(inputFile);
      parse();
    } else {
      setInput("{}");
      setSource(outputFile);
      parse();
    }
  }

  /**
   * The value of a parameter of the filter.
   */
  public abstract String lookup(String name);

  /**
   * True when the value passes the filter.
   */
  public abstract boolean matches(String value);
}
