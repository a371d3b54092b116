package NorriTix;

/**
 * A log file that lines are appended to.
 */
public class Logger {
  private final String file;

  private Logger(String file) {
    this.file = file;
  }

  /**
   * The log of the file, or null when no file is named.
   */
  public static Logger forFile(String file) {
    return StringUtils.isNullOrEmpty(file) ? null : new Logger(file);
  }

  /**
   * Appends the line, indented by the given number of tabs.
   */
  public void write(int indent, String line) {
    LogWriter.append(file, "\t".repeat(Math.max(0, indent)) + line);
  }

  /**
   * Appends the text at the verbosity level, {0}, {1}.. filled from the arguments.
   */
  public void log(int level, String text, String... arguments) {
    for (int i = 0; i < arguments.length; i++) {
      text = text.replace("{" + i + "}", arguments[i] == null ? "" : arguments[i]);
    }
    LogWriter.writeMessage(file, level, 0, text);
  }
}
