package NorriTix;

/**
 * Told of what a log writes: each packet (its data, type, category and subcategory; a handler
 * sets filter[0] to mark it) and each line.
 */
public interface LogHandler {
  void accept(byte[] data, String type, String category, String subcategory, boolean[] filter);

  void writeLine(String text);
}
