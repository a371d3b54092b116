package NorriTix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends a connection's log lines to its LogFile. A message is written when its level is at or
 * below the connection's Verbosity (1 to 5); {0}, {1}, ... in it are filled from the arguments.
 */
public class MetaLogger {
  private final String source;
  private final String file;
  private final int verbosity;

  public MetaLogger(String source, String file, int verbosity) {
    this.source = source;
    this.file = file;
    this.verbosity = verbosity;
  }

  /**
   * Logs the message filled from args; category and area (such as META and Cache) name what the
   * message is about, as the message itself does.
   */
  public void log(int level, String module, String message, String[] args, String category, String area) {
    log(level, module, message, (Object[]) args);
  }

  public void log(int level, String module, String message, Object... args) {
    if (level > verbosity) {
      return;
    }
    String text = message;
    for (int i = 0; args != null && i < args.length; i++) {
      text = text.replace("{" + i + "}", String.valueOf(args[i]));
    }
    String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t[" + source + "]\t"
        + (StringUtils.isNullOrEmpty(module) ? "" : module + "\t") + text + System.lineSeparator();
    synchronized (MetaLogger.class) {
      try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
        w.write(line);
      } catch (IOException ex) {
        // A log that cannot be written must not fail the work it describes.
      }
    }
  }
}
