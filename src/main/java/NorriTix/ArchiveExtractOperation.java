/*
 * Extracts the archive named by the "archive" input into the "extractto" directory. The archive
 * can be ZIP (the default), JAR, TAR, gzip-compressed TAR or GZIP. exec checks the inputs and
 * opens the archive stream. It then builds one reader for the chosen type, with this object as
 * listener, tells it to hand data to progress events instead of writing files, and runs it. Bytes
 * from reportChunk gather in a shared buffer that reportCode writes to the entry's checked path
 * and then empties, and write errors are rethrown by exec once the stream is closed.
 */
package NorriTix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class ArchiveExtractOperation extends BaseOperation implements ProgressListener, ChunkListener, ArchiveSink,
    EventSource, RSBOperation {

  /**
   * Boxed bytes of the current entry, filled by reportChunk and emptied by reportFlags and after
   * each write in reportCode.
   */
  Vector bytes = new Vector();
  /**
   * Set by exec and always ends in a path separator, so entry names can be appended directly.
   */
  String outputDirectory = null;
  RSBContext context = null;
  /**
   * Only the reader for the chosen type is assigned; reportCode tests them in the order gzip, jar,
   * tar, zip.
   */
  ZipReader zipExtractor = null;
  GzipReader gzipExtractor = null;
  TarReader tarExtractor = null;
  JarReader jarExtractor = null;
  /**
   * Holds the last write error from reportCode; a later failure overwrites an earlier one, and
   * extraction keeps going.
   */
  RSBException failure = null;

  @Override
  public void exec(RSBContext context) throws RSBException {
    // type is optional, but when given it must match one of five names ignoring case, so "targz"
    // passes and "7z" is rejected.
    if (!StringUtils.isNullOrEmpty(context.getInput("type"))) {
      if (!StringUtils.equalsIgnoreCase(context.getInput("type"), "ZIP") &&
          !StringUtils.equalsIgnoreCase(context.getInput("type"), "TAR") &&
          !StringUtils.equalsIgnoreCase(context.getInput("type"), "JAR") &&
          !StringUtils.equalsIgnoreCase(context.getInput("type"), "GZIP") &&
          !StringUtils.equalsIgnoreCase(context.getInput("type"), "TARGZ")) {
        throw new ConnectorException("type should be set to one of these values: ZIP,TAR,JAR,GZIP,TARGZ");
      }
    }
    if (StringUtils.isNullOrEmpty(context.getInput("extractto"))) {
      throw new ConnectorException("extractto is required.");
    } else {
      // Check if the path we are extracting to ends in '/' or '\', if not, then add it
      outputDirectory = context.getInput("extractto");
      // Either slash style counts as a terminator; for example "/data/out" becomes "/data/out/"
      // where the separator is '/'.
      if (!StringUtils.isNullOrEmpty(outputDirectory) && outputDirectory.endsWith("/") == false
          && outputDirectory.endsWith("\\") == false) {
        outputDirectory += File.separator;
      }
    }
    this.context = context;
    try {
      String archive = context.getInput("archive");
      if (archive == null || archive.isEmpty()) {
        throw new ConnectorException("Please specify the path of the archive.");
      }

      InputStream archiveStream = StringUtils.openInputStream(context, archive);
      try {

      // Upper-cased so the comparisons below match any case; an empty type falls back to ZIP.
      String type = StringUtils.defaultIfEmpty(context.getInput("type"), "ZIP").toUpperCase();
      if (type.equals("GZIP")) {
        // No patterns are passed for GZIP, and reportCode reads its name without an index.
        GzipReader gzipExtr = new GzipReader(this);
        this.gzipExtractor = gzipExtr;
        gzipExtr.setInputStream(archiveStream);
        // Data goes to progress events instead of being written by the reader, which leaves every
        // file write to reportCode and its path check.
        gzipExtr.config("WriteToProgressEvent=true");
        gzipExtr.config("WriteToFile=" + (false));
        gzipExtr.extract();
      } else if (type.equals("TAR") || type.equals("TARGZ")) {
        TarReader tarExtr = new TarReader(this);
        this.tarExtractor = tarExtr;
        tarExtr.setInputStream(archiveStream);
        tarExtr.config("WriteToProgressEvent=true");
        tarExtr.config("WriteToFile=" + (false));
        String patterns = "";
        for (int i = 0; i < context.getInputCount("path"); i++) {
          if (!StringUtils.isNullOrEmpty(patterns)) {
            patterns += " | ";
          }
          patterns += context.getInput("path", i);
        }
        if (StringUtils.isNullOrEmpty(patterns)) {
          patterns = "*";
        }
        if (type.equals("TARGZ")) {
          tarExtr.setGzipCompressed(true);
        }
        tarExtr.extract(patterns);
      } else if (type.equals("JAR")) {
        JarReader jarExtr = new JarReader(this);
        this.jarExtractor = jarExtr;
        jarExtr.setInputStream(archiveStream);
        jarExtr.config("WriteToProgressEvent=true");
        jarExtr.config("WriteToFile=" + (false));
        String patterns = "";
        for (int i = 0; i < context.getInputCount("path"); i++) {
          if (!StringUtils.isNullOrEmpty(patterns)) {
            patterns += " | ";
          }
          patterns += context.getInput("path", i);
        }
        if (StringUtils.isNullOrEmpty(patterns)) {
          patterns = "*";
        }
        jarExtr.extract(patterns);
      } else {
        ZipReader zipExtr = new ZipReader(this);
        this.zipExtractor = zipExtr;
        zipExtr.setInputStream(archiveStream);
        // Only the ZIP branch takes a password and an exclusion list.
        zipExtr.setPassword(context.getInput("password"));
        zipExtr.setExcludedFiles(getExcludeFiles(context));
        zipExtr.config("WriteToProgressEvent=true");
        zipExtr.config("WriteToFile=" + (false));
        String patterns = "";
        for (int i = 0; i < context.getInputCount("path"); i++) {
          if (!StringUtils.isNullOrEmpty(patterns)) {
            patterns += " | ";
          }
          patterns += context.getInput("path", i);
        }
        if (StringUtils.isNullOrEmpty(patterns)) {
          patterns = "*";
        }
        zipExtr.extract(patterns);
      }
      } finally {
        archiveStream.close();
      }
      // Checked after the stream is closed, so a write error from a callback fails the operation
      // even though extract returned normally.
      if (this.failure != null) {
        throw this.failure;
      } else {
        context.setOutput("result", "SUCCESS");
        context.pushItem("Extracted archive " + archive + " to " + context.getInput("extractto") + ".", null);
      }
    } catch (IOException e) {
      throw new ConnectorException(e);
    }
  }

  @Override
  public String info() {
    return "";
  }

  @Override
  public void reportColumns(int count, String[] columns) {
  }

  @Override
  public void reportFlags(int operation, boolean[] flags) {
    bytes.clear();
  }

  @Override
  public void reportCode(int index) {
    Byte[] s = new Byte[bytes.size()];
    Byte[] y = (Byte[]) bytes.toArray(s);
    byte[] z = new byte[y.length];
    for (int i = 0; i < y.length; i++) {
      z[i] = y[i].byteValue();
    }
    try {
      // Write the collected entry bytes below the output directory, skipping directory entries
      if (gzipExtractor != null) {
        // Names ending in '/' or '\' are treated as directories and get no file.
        if (gzipExtractor.getFileName().endsWith("\\") == false && gzipExtractor.getFileName().endsWith("/") == false)
          StringUtils.writeFile(context, z, resolveEntryPath(gzipExtractor.getFileName()));
      } else if (jarExtractor != null) {
        if (jarExtractor.getFileName(index).endsWith("\\") == false && jarExtractor.getFileName(index).endsWith("/") == false)
          StringUtils.writeFile(context, z, resolveEntryPath(jarExtractor.getFileName(index)));

      } else if (tarExtractor != null) {
        if (tarExtractor.getFileName(index).endsWith("\\") == false && tarExtractor.getFileName(index).endsWith("/") == false)
          StringUtils.writeFile(context, z, resolveEntryPath(tarExtractor.getFileName(index)));
      } else {
        if (zipExtractor != null) {
          if (zipExtractor.getFileName(index).endsWith("\\") == false && zipExtractor.getFileName(index).endsWith("/") == false)
            StringUtils.writeFile(context, z, resolveEntryPath(zipExtractor.getFileName(index)));
        }
      }
      // Release the used byte array
      bytes.clear();
    } catch (RSBException e) {
      // Stored rather than thrown so the callback returns to the reader normally; exec rethrows it
      // after extraction.
      this.failure = e;
    }
  }

  /**
   * Joins the entry name to the output directory and throws when the canonical result is not under
   * the canonical directory. With "/out/", "a/b.txt" maps to "/out/a/b.txt", while "../etc/x"
   * resolves to "/etc/x" and throws. Appending the separator to base stops "/out2/x" matching
   * "/out". The joined, uncanonicalized path is returned.
   */
  private String resolveEntryPath(String entryName) throws RSBException {
    String target = outputDirectory + entryName;
    try {
      String base = new File(outputDirectory).getCanonicalPath();
      String resolved = new File(target).getCanonicalPath();
      if (!resolved.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
        throw new ConnectorException("The archive entry " + entryName + " is outside of the extraction directory.");
      }
    } catch (IOException e) {
      throw new ConnectorException(e);
    }
    return target;
  }

  @Override
  public void reportRecord(String id, int modifiedCount, int record, String table, boolean[] flags) {
  }

  @Override
  public void reportRow(String[] columns, boolean[] flags) {
  }

  @Override
  public void reportChunk(byte[] data, String fileName, long dataPos, int dataLen) {
    if (data != null) {
      for (int i = 0; i < data.length; i++) {
        // Appends every element of data; fileName, dataPos and dataLen are not used, and a null
        // chunk adds nothing.
        bytes.add(new Byte(data[i]));
      }
    }
  }
}
