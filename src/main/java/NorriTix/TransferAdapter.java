package NorriTix;

/**
 * What a storage component reports its listing's entries to: folders, files with their details,
 * indexed entries and bare paths.
 */
interface TransferAdapter {
  void addFolder(String name, String location, String attr, String url);

  void addEntry(String descr, String url);

  void addFileEntry(String name, String location, long length, String lastmod, String tags, String owners, String groups, String privileges, boolean isUrlEncoded,
      boolean overwrite);

  void addIndexedEntry(int index, String opt0, String name, long length, String timestamp, String owner, String group);

  void addPath(String location);
}
