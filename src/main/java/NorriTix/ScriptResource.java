package NorriTix;

import rssbus.RSBException;

/**
 * A script ResourceLoader runs: parsed by RsbScriptBuilder from its file (loadFile) or from its
 * text (load).
 */
public class ScriptResource extends RsbScriptBuilder {
  public ScriptResource(String path) {
    super(path);
  }

  public ScriptResource(String path, String ti) {
    super(path, ti);
  }

  /**
   * Parses the text as the script at the path, preamble and postamble around it; includes
   * resolve against the directory when one is given.
   */
  public void load(String directory, String path, String text, String preamble, String postamble) throws RSBException {
    parse(path == null ? null : PathUtil.getFileName(path), path, text, preamble, postamble);
    if (directory != null) {
      getRoot().setDirectory(directory);
    }
  }

  /**
   * Parses the script's file.
   */
  public void loadFile() throws RSBException {
    parseScript();
  }
}
