package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of the archive readers. extract(patterns) reports each selected entry to the listener:
 * reportFlags(index, skip) as it begins, the entry's bytes through reportChunk when
 * WriteToProgressEvent is set, and reportCode(index) as it ends. Without WriteToProgressEvent
 * nothing is decoded, so extract() lists the entries.
 */
abstract class EntryReader extends StreamingArchive {
  protected final List<ArchiveEntry> entries = new ArrayList<ArchiveEntry>();
  protected String password = "";
  protected String excludedFiles = "";
  private boolean entriesRead = false;

  EntryReader(Object listener) {
    super(listener);
  }

  public void setInputStream(InputStream stream) throws ArchiveException {
    if (isBusy()) failWith(125, "Component is busy.");
    closeCurrentOperation();
    inputStream = stream;
    entries.clear();
    entriesRead = false;
  }

  /**
   * The password of encrypted entries; null is none.
   */
  public void setPassword(String password) {
    this.password = password == null ? "" : password;
  }

  /**
   * Patterns joined by " | " of the entries not to extract; a pattern that ends with '/' names a
   * folder and all that is in it.
   */
  public void setExcludedFiles(String files) {
    excludedFiles = files == null ? "" : files;
  }

  /** Reads the archive's list of entries from inputStream. */
  protected abstract void readEntries() throws IOException;

  /** The decoded bytes of the entry. */
  protected abstract InputStream openEntry(int index) throws IOException;

  @Override
  protected void finishOperation() throws IOException {
    if (inputStream != null && closeStreamAfterExtract) {
      inputStream.close();
    }
  }

  public void extract() throws ArchiveException {
    extract("*");
  }

  /**
   * Extracts the entries whose names match one of the patterns (joined by " | "; * and ? are
   * wildcards) and that are not excluded.
   */
  public void extract(String patterns) throws ArchiveException {
    if (isBusy()) failWith(125, "Component is busy.");
    aborted = false;
    try {
      if (!entriesRead) {
        readEntries();
        entriesRead = true;
      }
      state = 3;
      List<Integer> selected = new ArrayList<Integer>();
      for (int i = 0; i < entries.size(); i++) {
        if (isSelected(entries.get(i).name, patterns)) {
          selected.add(i);
        }
      }
      extractSelected(selected);
    } catch (IOException e) {
      rethrow(e);
    } finally {
      state = 1;
    }
  }

  protected void extractSelected(List<Integer> selected) throws IOException {
    for (int i = 0; i < selected.size() && !aborted; i++) {
      extractEntry(selected.get(i));
    }
  }

  protected void extractEntry(int index) throws IOException {
    ArchiveEntry entry = entries.get(index);
    boolean[] skip = { false };
    notifyEvent(index, skip);
    if (skip[0]) {
      return;
    }
    if (streaming && !entry.isDirectory) {
      totalBytes = entry.size;
      writeStream(entry.outputPath, entry.name, openEntry(index), entry.lastModified, index, false);
    }
    notifyPercent(index);
  }

  private boolean isSelected(String name, String patterns) {
    boolean selected = false;
    for (String p : patterns.split("\\|")) {
      selected |= StringUtils.matchesWildcard(p.trim(), name);
    }
    for (String p : excludedFiles.split("\\|")) {
      p = p.trim();
      if (p.length() > 0 && (StringUtils.matchesWildcard(p, name) || p.endsWith("/") && StringUtils.matchesWildcard(p + "*", name))) {
        return false;
      }
    }
    return selected;
  }

  /**
   * The bytes of the entry at the index, as openEntry decodes them.
   */
  public InputStream getInputStream(int index) throws IOException {
    return openEntry(index);
  }

  public ArchiveEntry getEntry(int index) {
    return entries.get(index);
  }

  public int getFileCount() {
    return entries.size();
  }

  /**
   * The file the entry is written to; "" (the default) writes it to none.
   */
  public void setOutputPath(int index, String path) {
    entries.get(index).outputPath = path == null ? "" : path;
  }

  public String getFileName(int index) {
    return entries.get(index).name;
  }

  public long getCompressedSize(int index) {
    return entries.get(index).packedSize;
  }

  public long getDecompressedSize(int index) {
    return entries.get(index).size;
  }

  public long getLastModified(int index) {
    return entries.get(index).lastModified;
  }
}
