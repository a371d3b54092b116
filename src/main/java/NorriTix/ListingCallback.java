package NorriTix;

/**
 * The events of a listing: each file with its details, the progress, each folder, an entry's
 * attribute and a bare path.
 */
interface ListingCallback {
  void onFileEntry(String path, String name, int type, String id, long size, String version, String owner, String lastModified, String group, boolean isFolder,
      boolean isExternalizeName, int flags);

  void onProgress(String name, int offset, int size);

  void onDirectoryEntry(String name, String lastModified, String owner, boolean isExternalizeName, int size);

  void onAttribute(String path, String name, String value, String owner, String group);

  void onPath(String path);
}
