package NorriTix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * Writes a zip archive through commons-compress. Entries are added from streams (addEntry) and from
 * folders (addFolder), and finish writes them all to the output stream, or to the output path when
 * there is no stream. Each entry is reported by reportFlags(index, skip) and reportCode(index);
 * with WriteToProgressEvent the archive's bytes go to reportChunk.
 */
public class ZipWriter extends StreamingArchive {
  /** An entry to write. */
  protected static class Item {
    String name;
    InputStream stream;
    File file;
    long time = System.currentTimeMillis();
  }

  protected final List<Item> items = new ArrayList<Item>();
  protected boolean folderMode = false;
  protected String baseFolder = "";

  public ZipWriter(Object listener) {
    super(listener);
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
    Item item = new Item();
    item.name = baseFolder + toArchivePath(name);
    item.stream = stream;
    items.add(item);
  }

  /**
   * The entry at this index takes its modified time from the file at the path.
   */
  public void markEntry(int index, String path) {
    File f = new File(path);
    if (index < items.size() && f.exists()) {
      items.get(index).time = f.lastModified();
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
    Item item = new Item();
    item.name = name;
    item.file = f;
    item.time = f.lastModified();
    items.add(item);
  }

  /**
   * Writes every entry and ends the archive.
   */
  public void finish() throws ArchiveException {
    try {
      OutputStream target = outputStream;
      if (target == null) {
        if (!initializeOutput() || outputPath.equals("")) {
          return;
        }
        target = new FileOutputStream(outputPath);
      } else {
        processedBytes = 0;
      }
      state = 2;
      OutputStream archive = openArchive(new ProgressOutputStream(target, this, outputPath));
      for (int i = 0; i < items.size() && !aborted; i++) {
        Item item = items.get(i);
        boolean[] skip = { false };
        notifyEvent(i, skip);
        if (skip[0]) {
          continue;
        }
        boolean folder = item.name.endsWith("/");
        byte[] data = new byte[0];
        if (!folder) {
          try (InputStream in = item.stream != null ? item.stream : new FileInputStream(item.file)) {
            data = in.readAllBytes();
          }
        }
        putEntry(archive, item, data.length);
        archive.write(data);
        closeEntry(archive);
        notifyPercent(i);
      }
      finishArchive(archive);
      if (outputStream == null || closeStreamAfterCompress) {
        target.close();
      }
    } catch (IOException e) {
      rethrow(e);
    } finally {
      state = 0;
    }
  }

  protected OutputStream openArchive(OutputStream out) throws IOException {
    ZipArchiveOutputStream zip = new ZipArchiveOutputStream(out);
    zip.setEncoding(StringUtils.isNullOrEmpty(encoding) ? "UTF-8" : encoding);
    zip.setLevel(compressionLevel);
    return zip;
  }

  /**
   * The entries are marked as made on Unix with their modes, so that unzip takes their names as
   * they are (UTF-8, flagged) rather than from a DOS code page.
   */
  protected void putEntry(OutputStream archive, Item item, long size) throws IOException {
    ZipArchiveEntry entry = new ZipArchiveEntry(item.name);
    entry.setTime(item.time);
    entry.setUnixMode(item.name.endsWith("/") ? 040755 : 0100644);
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
    items.clear();
  }
}
