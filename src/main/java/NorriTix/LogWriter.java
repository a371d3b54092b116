package NorriTix;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Writes the log lines of a transfer to the LogFile, each when its level is within Verbosity.
 */
public class LogWriter {
  /**
   * The lines of one transfer's log, in the order written.
   */
  public static ArrayList<String> createEntries(ConnectionConfig config) {
    return new ArrayList<String>();
  }

  public static void writeMessage(String logFile, int verbosity, int code, String message) {
    if (verbosity >= 1) {
      append(logFile, "[" + code + "] " + message);
    }
  }

  /**
   * Logs a line of the given level and category, and keeps it among the transfer's entries.
   */
  public static void writeEntry(ConnectionConfig config, ArrayList<String> entries, String logFile, int level, String category, String message) {
    int verbosity;
    try {
      verbosity = StringUtils.toInt(config.getAttr("Verbosity"), 1);
    } catch (RSBException ex) {
      verbosity = 1;
    }
    if (level <= verbosity) {
      String line = "[" + category + "] " + message;
      entries.add(line);
      append(logFile, line);
    }
  }

  /**
   * Through the connection's logger when one writes to the LogFile, so the line rolls over with
   * the others; else appended to the file.
   */
  static void append(String logFile, String line) {
    if (MetaLogger.forLogFile(logFile) != null) {
      MetaLogger.forLogFile(logFile).write(line);
      return;
    }
    try (FileWriter w = new FileWriter(logFile, true)) {
      w.write(line + System.lineSeparator());
    } catch (IOException ex) {
      // a log that cannot be written loses the line
    }
  }
}
