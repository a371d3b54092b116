package NorriTix;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Writes a connection's log lines as its properties set it. LogFile names the file, or a folder
 * in which the file is named LogPrefix and the time the log was opened. A message is written when
 * its level is at or below Verbosity (1 to 5) and, when LogModules lists modules (by ; or ,), when
 * its module is one of them; {0}, {1}, ... in it are filled from the arguments. The file rolls
 * over through RollingFileOutputStream each MaxLogFileSize bytes (such as 10 MB; 0 for none): a
 * run of '?' in the file name, else one put before its extension, takes the file's number, and
 * only the last MaxLogFileCount files are kept (-1 for all).
 */
public class MetaLogger {
  /** The open log of each file pattern, shared by the connections that write to it. */
  private static final HashMap<String, RollingFileOutputStream> open = new HashMap<String, RollingFileOutputStream>();
  /** The last logger made for each LogFile setting. */
  private static final HashMap<String, MetaLogger> byLogFile = new HashMap<String, MetaLogger>();

  private final String source;
  private final String file;
  private final int verbosity;
  private final String[] modules;
  private final long maxSize;
  private final int maxCount;

  public MetaLogger(String source, ConnectionProperties properties) {
    this.source = source;
    this.verbosity = StringUtils.toInt(properties.get("Verbosity"), 1);
    String modules = properties.get("LogModules");
    this.modules = StringUtils.isNullOrEmpty(modules) ? null : StringUtils.split(modules.replace(',', ';'), true, ";");
    this.maxSize = parseSize(StringUtils.defaultIfEmpty(properties.get("MaxLogFileSize"), "100MB"));
    this.maxCount = StringUtils.toInt(properties.get("MaxLogFileCount"), -1);
    String path = properties.get("LogFile");
    if (new File(path).isDirectory() || path.endsWith("/") || path.endsWith("\\")) {
      path = new File(path, StringUtils.defaultIfEmpty(properties.get("LogPrefix"), "")
          + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".log").getPath();
    }
    if (maxSize > 0 && path.indexOf('?') < 0) {
      int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
      int dot = path.lastIndexOf('.');
      path = dot > slash + 1 ? path.substring(0, dot) + ".??" + path.substring(dot) : path + ".??";
    }
    this.file = new File(path).getAbsolutePath();
    synchronized (open) {
      byLogFile.put(properties.get("LogFile"), this);
    }
  }

  /**
   * The logger of the connection whose LogFile setting is the one given, or null.
   */
  public static MetaLogger forLogFile(String logFile) {
    synchronized (open) {
      return byLogFile.get(logFile);
    }
  }

  /**
   * The size in bytes of a value such as 100MB, 10 MB, 512KB, 1GB or 2048.
   */
  private static long parseSize(String value) {
    String v = value.trim().toUpperCase();
    long unit = 1;
    if (v.endsWith("B") && v.length() > 1 && "KMG".indexOf(v.charAt(v.length() - 2)) >= 0) {
      unit = 1L << (10 * ("KMG".indexOf(v.charAt(v.length() - 2)) + 1));
      v = v.substring(0, v.length() - 2);
    } else if (v.endsWith("B")) {
      v = v.substring(0, v.length() - 1);
    }
    try {
      return Long.parseLong(v.trim()) * unit;
    } catch (NumberFormatException ex) {
      return 100L << 20;
    }
  }

  /**
   * Logs the message filled from args; category and area (such as META and Cache) name what the
   * message is about, as the message itself does. The category is the module LogModules picks.
   */
  public void log(int level, String module, String message, String[] args, String category, String area) {
    if (modules != null && category != null && StringUtils.indexOfIgnoreCase(modules, category.trim()) < 0) {
      return;
    }
    if (modules != null && category != null) {
      if (level <= verbosity) {
        emit(level, module, message, args);
      }
      return;
    }
    log(level, module, message, (Object[]) args);
  }

  /**
   * Logs the message filled from args when its module is one LogModules picks: the module is
   * named as META or [JSON], or by the first name of its last [...], as in [1|Q-Id]\t[SQL |Transc];
   * a message that names none is logged.
   */
  public void log(int level, String module, String message, Object... args) {
    String name = module == null ? "" : module.substring(module.lastIndexOf('[') + 1).split("[|\\]]", -1)[0].trim();
    if (level > verbosity || modules != null && name.length() > 0 && StringUtils.indexOfIgnoreCase(modules, name) < 0) {
      return;
    }
    emit(level, module, message, args);
  }

  private void emit(int level, String module, String message, Object[] args) {
    String text = message;
    for (int i = 0; args != null && i < args.length; i++) {
      text = text.replace("{" + i + "}", String.valueOf(args[i]));
    }
    String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t[" + source + "]\t"
        + (StringUtils.isNullOrEmpty(module) ? "" : module + "\t") + text;
    write(line);
  }

  /**
   * Writes the line to the log's current file, rolling over as the settings say.
   */
  public void write(String line) {
    synchronized (open) {
      try {
        RollingFileOutputStream out = open.get(file);
        if (out == null) {
          out = new RollingFileOutputStream(file, maxSize, true);
          open.put(file, out);
        }
        int before = out.getFileIndex();
        out.write((line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
        out.flush();
        for (int i = before; i < out.getFileIndex() && maxCount > 0; i++) {
          // The file just opened is number i; the one maxCount files before it goes.
          if (i - maxCount >= 0) {
            new File(fileName(i - maxCount)).delete();
          }
        }
      } catch (IOException | ArchiveException ex) {
        // A log that cannot be written must not fail the work it describes.
      }
    }
  }

  /**
   * The name of the log's file of the number given, as RollingFileOutputStream makes it.
   */
  private String fileName(int index) {
    if (maxSize <= 0) {
      return file;
    }
    int start = file.indexOf('?');
    int end = start;
    while (end < file.length() && file.charAt(end) == '?') {
      end++;
    }
    return file.substring(0, start) + String.format("%0" + (end - start) + "d", index) + file.substring(end);
  }
}
