package NorriTix;

/**
 * A log file that takes lines at a verbosity level; {0}, {1}.. in the text are filled from the
 * arguments.
 */
public class Logger {
  private final String logFile;

  private Logger(String logFile) {
    this.logFile = logFile;
  }

  public static Logger forFile(String logFile) {
    return new Logger(logFile);
  }

  public void log(int level, String text, String... arguments) {
    for (int i = 0; i < arguments.length; i++) {
      text = text.replace("{" + i + "}", arguments[i] == null ? "" : arguments[i]);
    }
    LogWriter.writeMessage(logFile, level, 0, text);
  }
}
