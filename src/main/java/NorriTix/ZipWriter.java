package NorriTix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * Writes a zip archive through commons-compress. Its entries (ResourceReader: a name, and bytes
 * from a stream, a file or a text) are added from streams (addEntry) and from folders
 * (addFolder), or read from the archive already at the output path (readManifest), and finish
 * writes each through writeEntry to the output stream, or to the output path when there is no
 * stream. Each entry is reported by reportFlags(index, skip) and reportCode(index); with
 * WriteToProgressEvent the archive's bytes go to reportChunk. A listener of the archive hears when
 * it is complete.
 */
public class ZipWriter extends StreamingArchive {
  protected final Vector entries = new Vector();
  protected boolean folderMode = false;
  protected String baseFolder = "";
  protected ArchiveListener listener;
  /** The archive already at the output path, whose entries readManifest takes. */
  protected ZipReader sourceArchive;
  private ZipOutput current;

  public ZipWriter(Object listener) {
    super(listener);
    if (listener instanceof ArchiveListener) {
      this.listener = (ArchiveListener) listener;
    }
  }

  /**
   * A writer for the archive's owner; the flag is the owner's, which the writer keeps no use for.
   */
  public ZipWriter(Object archive, Object opaqueFlag) {
    this(archive);
  }

  public void setOutput(OutputStream output) {
    outputStream = output;
  }

  /**
   * With folder mode, the entries of a folder added by addFolder are named under the folder's own
   * name; without it they stand at the archive's root.
   */
  public void setFolderMode(boolean value) {
    folderMode = value;
  }

  /**
   * The folder the names of the entries added next are put in; "" is the archive's root.
   */
  public void setBaseFolder(String folder) {
    baseFolder = folder;
  }

  public void addEntry(String name, InputStream stream) {
    ResourceReader entry = newEntry(baseFolder + toArchivePath(name));
    entry.stream = stream;
  }

  /**
   * Adds an entry to the table; a subclass adds its own kind.
   */
  protected void addInitialEntry() {
    entries.add(new ResourceReader());
  }

  private ResourceReader newEntry(String name) {
    addInitialEntry();
    ResourceReader entry = (ResourceReader) entries.lastElement();
    entry.setName(name);
    return entry;
  }

  /**
   * The entry at this index takes its modified time from the file at the path.
   */
  public void markEntry(int index, String path) {
    File f = new File(path);
    if (index < entries.size() && f.exists()) {
      ((ResourceReader) entries.get(index)).time = f.lastModified();
    }
  }

  /**
   * Adds the folder's files and subfolders, and makes the base folder the folder's own name in
   * folder mode.
   */
  public void addFolder(String folder) {
    File dir = new File(folder);
    baseFolder = folderMode ? dir.getName() + "/" : "";
    if (baseFolder.length() > 0) {
      addFile(baseFolder, dir);
    }
    addChildren(dir, baseFolder);
  }

  private void addChildren(File dir, String prefix) {
    File[] children = dir.listFiles();
    if (children == null) {
      return;
    }
    java.util.Arrays.sort(children);
    for (File f : children) {
      String name = prefix + f.getName() + (f.isDirectory() ? "/" : "");
      addFile(name, f);
      if (f.isDirectory()) {
        addChildren(f, name);
      }
    }
  }

  private void addFile(String name, File f) {
    ResourceReader entry = newEntry(name);
    entry.setSourceFile(f.getPath());
    entry.time = f.lastModified();
  }

  /**
   * Writes every entry and ends the archive.
   */
  public void finish() throws ArchiveException {
    OutputStream opened = null;
    try {
      OutputStream target = outputStream;
      if (target == null) {
        if (!initializeOutput() || outputPath.equals("")) {
          return;
        }
        target = opened = new FileOutputStream(outputPath);
      } else {
        processedBytes = 0;
      }
      state = 2;
      OutputStream archive = openArchive(new ProgressOutputStream(target, this, outputPath));
      current = new ZipOutput(this, archive);
      for (int i = 0; i < entries.size() && !aborted; i++) {
        boolean[] skip = { false };
        notifyEvent(i, skip);
        if (skip[0]) {
          continue;
        }
        if (((ResourceReader) entries.elementAt(i)).sourceIndex >= 0) {
          copyEntry(i);
        } else {
          writeEntry(i, current);
        }
        notifyPercent(i);
      }
      finishArchive(archive);
      if (outputStream == null || closeStreamAfterCompress) {
        target.close();
      }
      if (listener != null) {
        listener.onComplete();
      }
    } catch (IOException e) {
      rethrow(e);
    } finally {
      state = 0;
      if (opened != null) {
        try {
          opened.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  protected OutputStream openArchive(OutputStream out) throws IOException {
    ZipArchiveOutputStream zip = new ZipArchiveOutputStream(out);
    zip.setEncoding(StringUtils.isNullOrEmpty(encoding) ? "UTF-8" : encoding);
    zip.setLevel(compressionLevel);
    return zip;
  }

  /**
   * Writes the entry at the index: its header, then its bytes.
   */
  protected void writeEntry(int index, ZipOutput output) throws IOException, ArchiveException {
    ResourceReader entry = (ResourceReader) entries.elementAt(index);
    ZipEntryHeader header = new ZipEntryHeader(entry.getName());
    header.setTime(entry.time);
    output.putNextEntry(header);
    try (InputStream in = entry.open()) {
      byte[] data = in.readAllBytes();
      output.write(data, 0, data.length);
    }
    output.closeEntry();
  }

  /**
   * Writes the bytes into the entry being written.
   */
  protected void writeBytes(byte[] data) {
    try {
      current.write(data, 0, data.length);
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }

  /**
   * Takes the entries of the archive already at the output path (sourceArchive), to be copied.
   */
  public void readManifest() throws ArchiveException {
    File existing = new File(outputPath);
    if (outputPath.equals("") || !existing.isFile()) {
      return;
    }
    try {
      sourceArchive = new ZipReader(null);
      sourceArchive.setInputStream(new java.io.FileInputStream(existing));
      sourceArchive.readEntries();
      for (int i = 0; i < sourceArchive.getFileCount(); i++) {
        ResourceReader entry = newEntry(sourceArchive.getFileName(i));
        entry.sourceIndex = i;
        entry.time = sourceArchive.getLastModified(i);
        entry.stream = sourceArchive.getInputStream(i);
      }
    } catch (IOException e) {
      rethrow(e);
    }
  }

  /**
   * Writes the entry at the index as the source archive holds it.
   */
  protected void copyEntry(int index) throws ArchiveException {
    try {
      writeEntry(index, current);
    } catch (IOException e) {
      rethrow(e);
    }
  }

  /**
   * Writes the entry at the index with new text content in place of its old (the source's stream
   * of size bytes).
   */
  protected void replaceEntry(String oldContent, String newContent, InputStream source, long size, int index) throws IOException {
    ZipEntryHeader header = new ZipEntryHeader(((ResourceReader) entries.elementAt(index)).getName());
    current.putNextEntry(header);
    byte[] data = newContent.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    current.write(data, 0, data.length);
    current.closeEntry();
  }

  /**
   * Starts afresh: no entries, the archive's root as base folder.
   */
  public void reset() throws ArchiveException {
    entries.clear();
    baseFolder = "";
    folderMode = false;
  }

  /**
   * The entries are marked as made on Unix with their modes (unless their attributes are set), so
   * that unzip takes their names as they are (UTF-8, flagged) rather than from a DOS code page.
   */
  protected void putEntry(OutputStream archive, ZipEntryHeader header, long size) throws IOException {
    ZipArchiveEntry entry = header.entry;
    if (entry.getExternalAttributes() == 0) {
      entry.setUnixMode(entry.getName().endsWith("/") ? 040755 : 0100644);
    }
    entry.setSize(size);
    ((ZipArchiveOutputStream) archive).putArchiveEntry(entry);
  }

  protected void closeEntry(OutputStream archive) throws IOException {
    ((ZipArchiveOutputStream) archive).closeArchiveEntry();
  }

  protected void finishArchive(OutputStream archive) throws IOException {
    ((ZipArchiveOutputStream) archive).finish();
  }

  @Override
  protected void finishOperation() throws IOException {
    entries.clear();
  }
}
