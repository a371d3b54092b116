/*
 * Plain holder of one file's metadata; revision defaults to -1, strings to null.
 */
package NorriTix;

class FileMeta {
  int revision = -1;
  String id = null;
  String name = null;
  String mimeType = null;
  boolean isFolder = false;
  String parentId = null;
  String path = null;
  boolean isTrashed = false;
  boolean isShared = false;
}
