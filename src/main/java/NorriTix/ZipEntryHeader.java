package NorriTix;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

/**
 * The header of an archive entry being written: its name, extra field, method, time and
 * attributes (over commons-compress's ZipArchiveEntry).
 */
class ZipEntryHeader {
  final ZipArchiveEntry entry;

  ZipEntryHeader(String name) {
    entry = new ZipArchiveEntry(name);
  }

  String getName() {
    return entry.getName();
  }

  long getTime() {
    return entry.getTime();
  }

  void setTime(long time) {
    entry.setTime(time);
  }

  void setCurrentTime() {
    entry.setTime(System.currentTimeMillis());
  }

  void setExtra(byte[] extra) {
    entry.setExtra(extra);
  }

  void setMethod(int method) {
    entry.setMethod(method);
  }

  void setExternalAttributes(int attributes) {
    entry.setExternalAttributes(attributes);
  }
}
