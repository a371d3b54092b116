/*
 * Extends LogSink with methods for categorized messages, file operations, transfers with direction
 * and size, and numeric status codes.
 */
package NorriTix;

public abstract interface LogSink2
  extends LogSink
{
  public abstract void logMessage(String category, String source, String message, String details, String extra);
  
  public abstract void logFileOperation(String operation, String path, boolean success, boolean directory, String source, String target, String user, String message);

  public abstract void logTransfer(String fileName, boolean upload, String localPath, String remotePath, long size, String status);

  public abstract void logStatus(int code, String message);
}
