package NorriTix;

import rssbus.RSBException;

/**
 * The statement of a script's root element: it runs the script and writes it as code.
 */
public interface Frame {
  void execute(ConnectionContext context) throws RSBException;

  /**
   * What the script's info block says, or null when it has none.
   */
  OperationDescriptor getInfo(String scriptName);

  void writeInfo(CodeBuilder builder, String className) throws RSBException;

  /**
   * Writes the statements; nested is true when they go into a method the builder added.
   */
  void writeBody(CodeBuilder builder, boolean nested) throws RSBException;

  void writeDeclarations(CodeBuilder builder, boolean nested) throws RSBException;

  void writeFunctions(CodeBuilder builder, boolean nested) throws RSBException;

  /**
   * What collects and reports the items of the script's run, or null when nothing does.
   */
  WarningHandler getWarningHandler();

  /**
   * A reader of the script's result as rows, or null when the script gives it only as items.
   */
  ResultReader getResultReader();

  /**
   * The directory the script's includes resolve against.
   */
  void setDirectory(String directory);

  /**
   * The path the script's positions name.
   */
  void setPath(String path);

  String getPath();
}
