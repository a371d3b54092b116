/*
 * Moves data along two paths that share a busy state, listener events and progress counters.
 * compressFile reads sourceStream, or the file at sourcePath, in BUFFER_SIZE blocks and writes
 * them through a ModeOutputStream into outputStream or the file at outputPath. compressStream
 * opens an ArchiveStream over inputStream or the file at outputPath, which ensureArchive builds
 * lazily and keeps in archiveWriter, and passes it to writeStream under a name built from
 * targetDir and the paths. Setting a new input stream or output path closes that reader so the
 * next call rebuilds it, and runCount numbers successive stream runs on the same reader.
 */
package NorriTix;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ArchiveCompressor extends CompressionBase implements ByteWriter {

  /**
   * Counts completed compressStream runs on the current archiveWriter. ensureArchive sets it to 0
   * each time it builds a new reader, and it numbers output names and turns on merging after the
   * first run.
   */
  private int            runCount = 0;
  /**
   * True once archiveWriter.open() has succeeded; every compressStream run clears it, so the next
   * openArchive opens the kept reader again.
   */
  private boolean        archiveOpened = false;
  /**
   * Passed to writeStream from the second run on; when true, buildOutputName adds no run-number
   * prefix.
   */
  private boolean        mergeExtracted = false;
  private String         sourcePath = "";
  private String         targetDir = "";
  private InputStream    sourceStream = null;
  /**
   * Built lazily by ensureArchive; finishOperation closes it and sets it to null.
   */
  private ArchiveStream  archiveWriter = null;
  private byte[]         data = emptyData;
  /**
   * Passed to both ModeOutputStream and ArchiveStream; it stays zero until setBufferSize is
   * called.
   */
  private int            bufferSize = 0;
  
  public ArchiveCompressor(Object _interface, Object socket)
  {
    super(socket);
    // Only an ItemHandle becomes the listener; any other object leaves the listener unchanged.
    if (_interface instanceof ItemHandle)
    listener = (ItemHandle)_interface;
  }

  public void setBufferSize(int size) {
    bufferSize = size;
  }

  /**
   * Returns the value stored by setBufferSize.
   */
  public int noOp() {
    return bufferSize;
  }

  @Override
  protected String config(ConfigProperty config) throws ArchiveException {
    // For both options, a query gets the current value as a string and a set stores the boolean
    // and returns an empty string; any other name goes to the base class.
    if (config.isNamed("writetoprogressevent")) {
      if (config.isQuery())
        return "" + this.isStreaming();
      else {
        this.setStreaming(config.getBoolean());
        return "";
      }
    }
    else if (config.isNamed("MergeExtractedData")) {
      if (config.isQuery())
        return "" + mergeExtracted;
      else {
        mergeExtracted = config.getBoolean();
        return "";
      }
    }
    return super.config(config);
  }

  public String getSourcePath() {
    return (sourcePath);
  }

  public void makeDirectories(String pathName) throws ArchiveException {
    // compressFileInternal holds state 2 while it copies, so the path cannot change in the middle
    // of a copy.
    if (state == 2) {
      failWith(125, "Component is busy.");
    }

    // The stored native path is the file compressFile reads when no sourceStream is set.
    sourcePath = toNativePath(pathName);
  }

  public void setSourceStream(InputStream sourceStream) {
    this.sourceStream = sourceStream;
  }

  @Override
  public void setOutputPath(String outputPath) throws ArchiveException {
    super.setOutputPath(outputPath);
    // Drops the reader built over the old path, so ensureArchive builds a new one over the new
    // path.
    finishOperation();
  }

  public void setData(byte[] newData) {
    if (isBusy()) {
      failWith(125, "Component is busy.");
    }

    closeCurrentOperation();

    // The array is kept for getData and wrapped as the stream that compressFileInternal reads, so
    // it takes priority over sourcePath.
    ByteArrayInputStream newSourceStream = new ByteArrayInputStream(newData);
    this.data = newData;
    setSourceStream(newSourceStream);
  }

  public byte[] getData() {
    // A null array is reported as emptyData.
    if (data == null) {
      return emptyData;
    }

    return data;
  }

  public void setInputStream(InputStream newInputStream) {
    inputStream = newInputStream;
    // Closes any reader built over the previous stream, so the next openArchive uses the new one.
    finishOperation();
  }

  public void setOutputStream(OutputStream newOutputStream) {
    outputStream = newOutputStream;
  }

  public String getTargetDir() {
    return (targetDir);
  }

  public void setTargetDir(String targetDir) throws ArchiveException {
    this.targetDir = toNativePath(targetDir);
    // The check uses the string passed in, not the converted one. For example "out" gains
    // SEPARATOR, "out/" or "out\" stays as it is, and an empty string stays empty.
    if ((!targetDir.equals("")) && (!isDirectoryPath(targetDir))) {
      this.targetDir += SEPARATOR;
    }
  }

  public void compressFile() throws ArchiveException {
    if (isBusy()) {
      failWith(125, "Component is busy.");
    }
    // Clears any earlier abort so the copy loop can run; any failure, checked or unchecked,
    // reaches the caller as an ArchiveException.
    aborted = false;
    try {
      compressFileInternal(false);
    }
    catch (Exception ex) {
      throw new ArchiveException(ex);
    }
  }

  public void compressStream() throws ArchiveException {
    if (isBusy()) {
      failWith(125, "Component is busy.");
    }
    aborted = false;
    // openArchive builds and opens archiveWriter, which compressStreamInternal then reads; state
    // ends at 0 afterwards.
    openArchive();
    compressStreamInternal();
    state = 0;
  }

  public void reset() {
    // Clearing the output path also closes archiveWriter through finishOperation.
    setOutputPath("");
    super.setOverwrite(false);
    super.setStreaming(false);
    setTargetDir("");
    setEncoding("");
    aborted = false;
    archiveOpened = false;
    runCount = 0;
    sourceStream = null;
    sourcePath = "";
    data = emptyData;
  }

  @Override
  protected void finishOperation() {
    // The finally block sets the reader to null even when close fails, so a broken reader is not
    // reused; the failure is still thrown as an ArchiveException.
    if (archiveWriter != null) {
      try {
        archiveWriter.close();
      }
      catch (Exception ex) {
        throw new ArchiveException(ex);
      }
      finally {
        archiveWriter = null;
      }
    }
  }

  public void openArchive() throws ArchiveException {
    if (isBusy()) {
      failWith(125, "Component is busy.");
    }

    // The archive needs either a caller stream or a file path to read from.
    if ((inputStream == null) && (outputPath.equals(""))) {
      failWith(119, "A valid archive filename must be specified.");
    }

    // A reader that is already open is left as it is, so repeated calls do nothing until a run
    // clears archiveOpened.
    if (!archiveOpened) {
      try {
        ensureArchive();
        try {
          archiveWriter.open();
          archiveOpened = true;
        }
        catch (Exception ex) {
          throw new ArchiveException(ex);
        }
      }
      catch (ArchiveException ae) {
        if (archiveWriter != null) {
          // The reader is closed only when it was built over the file at outputPath, and a
          // caller-supplied inputStream stays open; in both cases the reader is dropped so the
          // next attempt rebuilds it.
          if (inputStream == null) {
            try {
              archiveWriter.close();
            } catch (Exception ex) {
              throw new ArchiveException(ex);
            }
          }
          archiveWriter = null;
        }

        throw ae;
      }
    }
  }

  @Override
  public void writeBytes(byte[] buff, int pos, int size) {
    // ModeOutputStream receives this object only when streaming is on. Each call forwards size
    // bytes of buff as a data progress event, together with the running processedBytes.
    notifyDataProgress(buff, size, outputPath, processedBytes);
  }

  private void compressFileInternal(boolean append) throws IOException {
    processedBytes = 0;
    InputStream inStream = this.sourceStream;
    OutputStream outStream = this.outputStream;
    ModeOutputStream oStream = null;
    long fileSize = 0;

    if (inStream != null) {
      fileSize = inStream.available();
    }

    try {
      boolean[] abort = {
              false}
              ;

      // The listener sees event 0 before any file is opened and can cancel the copy by setting
      // abort[0].
      notifyEvent(0, abort);

      if (abort[0]) {
        return;
      }

      // This runs before the output file is opened for writing, so compressing a file onto itself
      // is rejected before anything is truncated.
      checkSelfOverwrite(append);

      if (inStream == null) {
        inStream = new FileInputStream(sourcePath);
        fileSize = new File(sourcePath).length();
      }

      totalBytes = fileSize;
      state = 2;

      // A caller's outputStream takes priority; otherwise the file at outputPath is opened
      // (appending when append is true), and with no path the stream stays null.
      if (outStream == null) {
        if (outputPath.equals("")) {
          outStream = null;
        }
        else {
          outStream = new FileOutputStream(outputPath, append);
        }
      }

      // With streaming on, written output comes back through writeBytes; otherwise the progress
      // events inside the loop carry only the byte count.
      oStream = new ModeOutputStream(outStream, streaming ? this : null, fileSize, this.bufferSize);
      int aRead = 0;
      byte[] buffer = new byte[BUFFER_SIZE];
      // Stops at end of input, or as soon as an abort is flagged between blocks.
      while (((aRead = inStream.read(buffer, 0, BUFFER_SIZE)) > 0) && (!aborted)) {
        processedBytes += aRead;

            if (!streaming) {
              notifyDataProgress(null, 0, outputPath, processedBytes);
            }

        oStream.write(buffer, 0, aRead);
        notifyPercent(0);
      }

      // The input is closed here even when the caller supplied it through sourceStream or setData.
      inStream.close();
      oStream.finish();

      // Output opened here from outputPath is always closed; a caller's outputStream is closed
      // only when closeStreamAfterCompress is set.
      if ((this.outputStream == null) || (closeStreamAfterCompress)) {
        if (outStream != null) {
          outStream.close();
        }
      }

      // Handle the case where there was an abort and
      // the file was deleted
      if (aborted && deleteOnAbort) {
        File f = new File(outputPath);
        f.delete();
        aborted = false;
      }

      notifyPercent(0);
      notifyPercent(0);

    }
    catch (Exception ex) {
      // Everything is closed on a best-effort basis and secondary failures are ignored, so the
      // original exception is the one rethrown.
      try {
        if (inStream != null) {
          inStream.close();
        }
        if (outStream != null) {
          outStream.close();
        }

        if (oStream != null) {
          oStream.finish();
        }
      } catch (Exception ex2) {}

      rethrow(ex);
    }
    finally {
      // State returns to 1 on every exit, including the early return after a listener cancel.
      state = 1;
    }
  }

  private void compressStreamInternal() {
    if ((inputStream == null) && (outputPath.equals(""))) {
      failWith(119, "A valid archive stream or filename must be specified.");
    }

    String oldSourcePath = sourcePath;
    String oPath = buildOutputName();
    // sourcePath holds the built entry name for the duration of the run, so the event handling
    // sees it; the finally block restores the caller's value.
    sourcePath = oPath;

    try {
      processedBytes = 0;

      ensureArchive();

      // totalBytes comes from the reader's length and is the base for percent events.
      totalBytes = archiveWriter.getLength();

      state = 3;

      boolean[] cancel = {
              false}
              ;
      String oldPath = sourcePath;
      notifyEvent(runCount, cancel);

      // If the event handling replaced sourcePath, the name is rebuilt from the new value; the
      // comparison ignores case.
      if (!sourcePath.equalsIgnoreCase(oldPath)) {
        oPath = buildOutputName();
      }

      boolean cancelled = cancel[0];

      if (cancelled) {
        // A cancelled run still reads the rest of the archive, so the reader ends at its end.
        drainArchive();
      }
      else {
        long lastModified = new Date().getTime();
        // Merging is never requested on the first run and follows mergeExtracted after that; when
        // writeStream returns false, the rest of the archive is drained.
        if (!writeStream(oPath, oPath, archiveWriter, lastModified, 0, ((runCount == 0) ? false : mergeExtracted))) {
          drainArchive();
        }
      }

      if (!aborted && !cancelled) {
        notifyPercent(runCount);
        notifyPercent(0);
      }

      // Only runs that finish without an exception advance the counter that buildOutputName uses
      // for the next prefix.
      runCount++;
    }
    catch (Exception ex) {
      // On failure the reader is closed and dropped, so the next compressStream rebuilds it and
      // runCount starts again at 0.
      try {
        if (archiveWriter != null) {
          archiveWriter.close();
        }
        archiveWriter = null;
      } catch (Exception exf) {}

      rethrow(ex);
    }
    finally {
      this.sourcePath = oldSourcePath;
      state = 1;
      // Marks the reader as not opened, so the next compressStream calls open() again on the same
      // reader.
      archiveOpened = false;
    }
  }

  private boolean isDirectoryPath(String path) {
    // An empty path is never treated as a directory path.
    if (path.length() == 0) {
      return false;
    }

    char c = path.charAt(path.length() - 1);
    return ((c == '/') || (c == '\\'));
  }

  private void checkSelfOverwrite(boolean append) throws Exception {
    // With no output file there is nothing the source could collide with.
    if (outputPath.equals("")) {
      return;
    }

    if (!append) {
      String[] oPath = {
        outputPath
      };
      // prepareOutputFile can replace the path through the one-element array, so outputPath is
      // read back from it.
      prepareOutputFile(oPath, 0, false);
      outputPath = oPath[0];
    }

    String p = new File(outputPath).getCanonicalPath();
    // With a sourceStream the source side is an empty string, which no canonical path equals, so
    // only file sources are compared.
    String sp = (sourceStream == null) ? new File(sourcePath).getCanonicalPath() : "";

    if (p.equals(sp)) {
      failWith(112, "File cannot be compressed to itself.");
    }
  }

  private void drainArchive() throws IOException {
    // Reads single bytes until -1, so the whole remaining archive is consumed.
    if (archiveWriter != null) {
      int c;
      while ((c = archiveWriter.read()) != -1);
    }
  }

  private void ensureArchive() {
    if (archiveWriter == null) {
      try {
        // A caller stream takes priority over the file at outputPath, and only the stream-based
        // reader gets the listener as its handler.
        if (inputStream != null) {
           archiveWriter = new ArchiveStream(inputStream, bufferSize);
           archiveWriter.setHandler(listener);
        }
        else if (outputPath.length() > 0) {
          File f = new File(outputPath);
          FileInputStream fileIn = new FileInputStream(outputPath);
          // If the reader constructor fails, the opened file is closed before the failure
          // propagates.
          try {
            archiveWriter = new ArchiveStream(fileIn, bufferSize);
          }
          catch (Throwable t) {
            try {
              fileIn.close();
            }
            catch (IOException ex3) {}
            throw t;
          }
        }
      }
      catch (IOException ex) {
        try {
          if (archiveWriter != null) {
            archiveWriter.close();
          }
        }
        catch (Exception ex2) {}

        throw new ArchiveException(ex);
      }

      // A newly built reader starts unopened, with its run count at zero.
      runCount = 0;
      archiveOpened = false;
    }
  }

  private String buildOutputName() {
    String oPath = "";
    // With neither a target directory nor a source path the result is empty, not "noname".
    if ((targetDir.length() == 0) && (sourcePath.length() == 0)) {
      return "";
    }
    else {
      String fullPath = "";

      if (targetDir.length() > 0) {
        ensureParentDirectory(targetDir);
        fullPath += targetDir;
      }

      String parentPath = getParentPath(sourcePath);

      // With no target directory, the source path itself becomes the name.
      if ((targetDir.length() == 0) && (sourcePath.length() > 0)) {
        oPath = fullPath + sourcePath;
      }
      else {
        // With a target directory, the file name comes from sourcePath when it has no parent part,
        // and otherwise from outputPath.
        boolean fromSource = (parentPath.length() == 0) && (sourcePath.length() > 0);
        String fileName = getFileName(fromSource ? sourcePath : outputPath);
        // A trailing ".bz2" is cut regardless of case, so "data.BZ2" becomes "data".
        if (fileName.toLowerCase().endsWith(".bz2")) {
          fileName = fileName.substring(0, fileName.length() - 4);
        }

        // Example: with runCount 2, a name taken from outputPath, merging off, targetDir "out/"
        // and file name "data", the result is "out/2_data"; the first run gets no prefix.
        if (runCount > 0) {
          if ((!fromSource) && (!mergeExtracted)) {
            fullPath += "" + runCount + "_";
          }
        }

        oPath = fullPath + fileName;
      }
    }

    // A non-empty input that still yields an empty name falls back to "noname".
    if (oPath.length() == 0) {
      oPath = "noname";
    }

    return oPath;
  }
}
