/*
 * Abstract base for archive components that holds shared state and helpers for writing extracted
 * data. State 2 or 3 counts as busy, and setters that change output fail with code 125 while busy.
 * initializeOutput and prepareOutputFile check the target path, letting the listener confirm or
 * rename an existing file, while writeStream copies a stream to a file or to the listener in
 * chunks, tracks progress, checks length and CRC, then deletes the file on abort or restores its
 * modified time. Errors surface as ArchiveException with numeric codes; confirmFileOperation lets
 * the listener accept an error and continue. config handles these options by name and passes
 * others to the parent.
 */
package NorriTix;

abstract class CompressionBase extends BaseComponent {

  protected long offset = 0; 
  /**
   * Operation state; 0 is idle, 2 and 3 count as busy, and closeCurrentOperation returns it to 0.
   */
  protected int state = 0;
    
  protected boolean aborted = false;
  protected boolean deleteOnAbort = true; 
  protected boolean closeStreamAfterCompress = true; 
  protected boolean closeStreamAfterExtract = true;
  protected boolean writeToFile = true;
  protected boolean preserveModifiedTime = true;
  protected boolean streaming;

  
  protected java.io.OutputStream outputStream = null; 
  protected java.io.InputStream inputStream = null; 
  /**
   * When set, writeStream compares the bytes read against the stream's available() count taken
   * before reading.
   */
  protected boolean checkUnexpectedEof = false; 
  protected String fileHashAlgorithm = "";
  protected boolean checkForFileLocks = false; 

  public boolean isAborted() { return aborted; }

  /**
   * Guarded setters call this so output settings cannot change during an operation.
   */
  protected boolean isBusy() { return state == 2 || state == 3; }
  
  public boolean isPreserveModifiedTime() { return preserveModifiedTime; }
  
  public CompressionBase(Object listener) {
    super(listener);
    setStatus(0); 
  }

  /** Returns file attributes. */
  protected int getFileAttributes(java.io.File f, boolean isFolder) {
    // Passes true, so the caller's isFolder flag is trusted instead of asking the file system.
    return computeFileAttributes(f, isFolder, true);
  }

  /** Returns file attributes. */
  protected int computeFileAttributes(java.io.File f, boolean isFolder, boolean doJavaLookups) {
    // Bits: 16 folder, 2 hidden, 1 not writable; for example a hidden read-only directory with
    // doJavaLookups false yields 16|2|1 = 19.
    int attributes = 0;
    // When lookups are off, the isFolder argument is replaced by what the file system reports.
    if (!doJavaLookups) {
      isFolder = f.isDirectory();
    }

    if (isFolder) {
      attributes |= 16;
    }

    if (f.isHidden()) {
      attributes |= 2;
    }
    if (!f.canWrite()) {
      attributes |= 0x00000001;
    }
    return attributes;
  }

  /**
   * Applies file attributes. Only the read-only attribute (0x01) is applied;
   * other attribute bits are ignored.
   *
   * @param diskFile File path.
   * @param dwFileAttributes File Attributes.
   */
  protected void applyFileAttributes(java.io.File diskFile, int dwFileAttributes) throws java.io.IOException {
    if ((dwFileAttributes & 0x00000001) != 0) {
      diskFile.setReadOnly();
    }    
  }

  
  public boolean isWriteToFile() { return writeToFile; }
  
  public String getFileHashAlgorithm() { return fileHashAlgorithm; }
  
  
  // convenience methods
  protected void failWith(int errorCode, String message) throws ArchiveException {
    noOp();
    throw new ArchiveException(errorCode, message);
  }

  /**
   * ArchiveException passes through unchanged; any other exception is wrapped so callers see a
   * single exception type.
   */
  protected void rethrow(Exception e) throws ArchiveException {
    noOp();
    if (e instanceof ArchiveException) {
      throw (ArchiveException) e;
    } else {
      throw new ArchiveException(e); 
    }
  }

  protected void confirmOrFail(String message, int errorCode, int colIndex, String detail)
      throws ArchiveException {
    confirmFileOperation(message, errorCode, colIndex, detail, false);
  }

  /**
   * The flag starts true when overwrite is set, else defValue; the listener may change it, and a
   * false result throws with the same code and message. With no listener the preset value decides.
   */
  protected void confirmFileOperation(String message, int errorCode, int colIndex, String detail, boolean defValue)
      throws ArchiveException {
    boolean[] acceptFlag = new boolean[1];
    acceptFlag[0] = overwrite ?  true: defValue;
    notifyError(message, errorCode, colIndex, detail, acceptFlag);
    if (!acceptFlag[0]) {
      throw new ArchiveException(errorCode, message);
    }
  }

  private void noOp() {

  }

  /**
   * Refuses while busy, ends any open operation, and clears outputPath so no output file is
   * written.
   */
  protected void setInputBytes(byte[] data) throws ArchiveException {
    if (isBusy()) failWith(125, "Component is busy.");
    closeCurrentOperation();
    inputStream = new java.io.ByteArrayInputStream(data);
    outputPath = "";
  }

  /**
   * Errors from finishOperation are ignored, and state is reset to 0 either way.
   */
  protected void closeCurrentOperation() {
    if (this.state != 0) {
      try {
        finishOperation();
      } catch (java.io.IOException e) {
      }
    }
    state = 0;
  }

  protected abstract void finishOperation() throws java.io.IOException;

  
  @Override
  public void setDisposed(boolean adjust) {
    // Finishes only when disposing for the first time with adjust true; any failure there is
    // ignored before the parent runs.
    if (adjust && !this.disposed) {
      try {
        finishOperation();
      } catch (Exception e) {
      } 
    }
    super.setDisposed(adjust);
  }

  public long getProcessedBytes() {
    return this.processedBytes;
  }

  public void setProcessedBytes(long value) {
    processedBytes = value;
  }

  public long getTotalBytes() {
    return totalBytes;
  }

  public void setTotalBytes(long totalSize) {
    this.totalBytes = totalSize;
  }

  
  public int getCompressionLevel() { return compressionLevel; }

  /**
   * Clamped to 0 through 6; for example 9 becomes 6 and -1 becomes 0.
   */
  public void setCompressionLevel(int value) throws ArchiveException {
    compressionLevel = value;
    if (compressionLevel < 0) {
      compressionLevel = 0;
    }
    if (compressionLevel > 6) {
      compressionLevel = 6;
    }
  }

  
  public void setOverwrite(boolean value) {
    overwrite = value;
  }

  public void setStreaming(boolean value) throws ArchiveException { 
    if (isBusy()) failWith(125, "Component is busy.");
    streaming = value; 
  }

  
  public boolean isStreaming() {
    return streaming;
  }

  /**
   * Preset answer offered to the listener when an output file already exists.
   */
  protected boolean overwriteAllowed = true; 
  protected boolean overwrite = false; 
  protected boolean overwriteReadOnlyFiles = false; 
  protected int compressionLevel = 4; 
  protected long processedBytes = 0; 
  protected long totalBytes = 0; 
  protected String outputPath = ""; 

  
  public void setOutputPath(String value) throws ArchiveException {
    if (isBusy()) failWith(125, "Component is busy.");
    outputPath = value;
  }

  
  public String getOutputPath() {
    return outputPath;
  }

  
  public void abort() throws ArchiveException {
    aborted = true;
  }

  /**
   * Chunk size for each read in writeStream.
   */
  static protected int BUFFER_SIZE = 4096;

  ProgressListener listener = null;

  static protected char SEPARATOR = java.io.File.separatorChar; 
  static protected boolean SLASH_SEPARATOR = '/' == SEPARATOR; 

  /**
   * fileName is a one-element in/out array so the listener can rename the target. Returns whether
   * the file should be written.
   */
  boolean prepareOutputFile(String[] fileName, int row, boolean append) throws java.io.IOException, ArchiveException {
    String originalName = fileName[0];
    boolean openFile = true;

    
    if (!new java.io.File(fileName[0]).exists()) {
      openFile = true;
    } else {
      boolean[] acceptFlag = new boolean[1];
      acceptFlag[0] = overwriteAllowed;
      notifyFileConfirm(fileName, acceptFlag);

      // If the listener changed the name, the new file is written regardless of the flag;
      // otherwise the flag decides.
      openFile = originalName.equals(fileName[0]) ? acceptFlag[0] : true;
    }

    java.io.File fobj = new java.io.File(fileName[0]);
    // Read-only targets are deleted when overwriteReadOnlyFiles is set; otherwise writing is
    // declined and confirmOrFail throws unless the listener accepts.
    if (fobj.exists() && openFile && !fobj.canWrite()) {
      if (overwriteReadOnlyFiles) {
        fobj.delete();
      } else {
        openFile = false;
        confirmOrFail("File " + fileName[0] + " exists and is readonly.", 112, row, fileName[0]);
      }
    }

    // Opening without append creates or truncates the file now, so a write failure shows up before
    // any data is copied.
    if (openFile && !append) {
      try {
        new java.io.FileOutputStream(fileName[0]).close();
      } catch (java.io.IOException e) {
        confirmOrFail("Unable to write file: " + StringUtils.describe(e), 112, row, fileName[0]);
        return false;
      }
    }
    return openFile;
  }

  /**
   * Resets the byte count and abort flag. With no outputPath it needs an output stream or
   * streaming mode, else fails with 119.
   */
  protected boolean initializeOutput() throws java.io.IOException, ArchiveException {
    if (isBusy())
      failWith(125, "Component is busy.");

    processedBytes = 0; 
    aborted = false;

    
    if (outputPath.equals("")) {
      if (outputStream == null && !streaming) {
        failWith(119, "No output would be produced. Specify an archive or enable streaming.");
        return true;
      } else {
        return true;
      }
    }

    try {
      String[] mp = new String[1];
      mp[0] = outputPath;

      boolean append = prepareOutputFile(mp, 0, false);
      outputPath = mp[0];

      
      // The parent directory is created only when prepareOutputFile agreed to write.
      if (append) {
        ensureParentDirectory(outputPath);
      }
      return append;
    } catch (java.io.IOException e) {
      rethrow(e);
      return false;
    }
  }

  protected void ensureParentDirectory(String fileName) throws ArchiveException {
    String parentDir = getParentPath(fileName);
    // A bare file name has no parent, so nothing is created.
    if (parentDir == null || parentDir.length() == 0) {
      return; 
    }

    java.io.File dir = new java.io.File(parentDir);
    if (!dir.exists()) {
      if (!makeDirectories(parentDir)) {
        failWith(113, "Failed to create necessary directories.");
      }
    }
  }

  private boolean makeDirectories(String dirPath) {
    return new java.io.File(dirPath).mkdirs();
  }

  /**
   * Returns false when there is nowhere to write (no file and no streaming) or the target was
   * declined; otherwise drains strm and returns true.
   */
  boolean writeStream(String outputFile, String fileName, java.io.InputStream strm, long mtime, int row,
      boolean append) throws java.io.IOException, ArchiveException {

    boolean outputDisabled = outputFile.equals("") && !streaming;
    if (outputDisabled)
      return false;

    java.io.OutputStream fostrm = null;

    if (!outputFile.equals("") && writeToFile) {
      // Canonical paths are compared so an entry cannot be extracted over the archive being read.
      if (!outputPath.equals("")
          && new java.io.File(outputFile).getCanonicalPath().equals(new java.io.File(outputPath).getCanonicalPath())) {
        throw new java.io.IOException("Archive may not be overwritten when decompressing.");
      }

      String[] outputFileRef = new String[1];
      outputFileRef[0] = outputFile;

      boolean accepted = prepareOutputFile(outputFileRef, row, append);
      if (!accepted) {
        return false;
      }
      outputFile = outputFileRef[0];

      fostrm = new java.io.BufferedOutputStream(new java.io.FileOutputStream(outputFile, append));
    }

    try {
      byte[] buf = new byte[BUFFER_SIZE];
      int totalRead = 0;
      int expected = 0;

      if (checkUnexpectedEof) {
        expected = strm.available();
      }

      int bytesRead = 0;
      // Reading stops on the first read that returns 0 or -1.
      while ((bytesRead = strm.read(buf, 0, buf.length)) > 0) {
        // after an abort the rest of the stream is still drained
        if (aborted) {
          continue;
        }

        
        // A Seekable stream reports the absolute position unless a subclass opts out through
        // usesStreamPosition.
        if ((strm instanceof Seekable) && !usesStreamPosition()) {
          processedBytes = ((Seekable) strm).getPosition();
        } else {
          processedBytes += bytesRead;
        }

        // In streaming mode each chunk goes to the listener; otherwise only the progress is
        // reported, with null data.
        if (streaming) {
          notifyDataProgress(buf, bytesRead, fileName, processedBytes);
        } else {
          notifyDataProgress(null, 0, fileName, processedBytes);
        }

        totalRead += bytesRead;

        if (fostrm != null) {
          fostrm.write(buf, 0, bytesRead);
        }

        
        doEvents(0);
      }

      // With an unknown total, a final notification with progress 100 marks the entry as done.
      if (totalBytes == 0) {
        notifyData(emptyData, fileName, 0, 100);
      }

      // A length mismatch reports error 156; unless the listener accepts it, extraction fails.
      if (checkUnexpectedEof && totalRead != expected && !aborted) {
        boolean[] acceptFlag = new boolean[] { false };
        String message = "Unexpected EOF in archive.";
        notifyError(message, 156, row, outputFile, acceptFlag);
        if (!acceptFlag[0]) {
          failWith(156, message);
        }
      }
    } catch (Exception e) {
      try {
        if (fostrm != null) {
          fostrm.close();
        }
      } catch (Exception e1) {
      }

      rethrow(e);
    }

    
    try {
      // These two stream types are left open here; every other stream is closed, which is where a
      // CRC check can fail.
      if (strm instanceof CompletedInputStream || strm instanceof WrappedInputStream) {
        
      } else {
        strm.close();
      }
    } catch (ArchiveException e) {
      try {
        if (fostrm != null) {
          fostrm.close();
        }
      } catch (Exception e1) {
      }

      // Only code 127 (CRC mismatch) can be accepted; any other close error is rethrown after the
      // file is closed.
      if (e.getCode() != 127) {
        throw e;
      }

      if (!aborted) {
        confirmOrFail("The CRC checksum is incorrect.", 127, row, outputFile);
      }
    } catch (java.io.IOException e) {
      try {
        if (fostrm != null) {
          fostrm.close();
        }
      } catch (Exception e1) {
      }
      throw e;
    }

    if (!outputFile.equals("") && writeToFile) {
      fostrm.close();

      // A partial file is removed after an abort when deleteOnAbort is set; otherwise the entry's
      // modified time is applied when preserveModifiedTime is set.
      if (aborted && deleteOnAbort) {
        try {
          (new java.io.File(outputFile)).delete();
        } catch (Exception e) {
        }
      } else if (preserveModifiedTime) {
        try {
          if (!(new java.io.File(outputFile)).setLastModified(mtime)) {
            // Failing to set the date is error 128, which the listener may accept.
            confirmOrFail("Unable to set file date.", 128, row, outputFile);
          }
        } catch (Exception e) {
          confirmOrFail("Unable to set file date.", 128, row, outputFile);
        }
      }
    }

    return true;
  }

  
  @Override
  protected String config(ConfigProperty prop) throws ArchiveException {

    if (prop.isNamed("encoding")) {
      if (prop.isQuery()) {
        return this.encoding;
      } else {
        setEncoding(prop.getValue());
        return ""; 
      }
    }
    else if (prop.isNamed("overwritereadonlyfiles")) {
      if (prop.isQuery()) {
        return overwriteReadOnlyFiles + "";
      } else {
        overwriteReadOnlyFiles = prop.getBoolean();
        return "";
      }
    }
    else if (prop.isNamed("DeleteOnAbort")) {
      if (prop.isQuery()) {
        return deleteOnAbort + "";
      } else {
        deleteOnAbort = prop.getBoolean();
        return "";
      }
    }
    else if (prop.isNamed("CloseStreamAfterCompress")) {
      if (prop.isQuery()) {
        return closeStreamAfterCompress + "";
      } else {
        closeStreamAfterCompress = prop.getBoolean();
        return "";
      }
    }
    else if (prop.isNamed("CloseStreamAfterExtract")) {
      if (prop.isQuery()) {
        return closeStreamAfterExtract + "";
      } else {
        closeStreamAfterExtract = prop.getBoolean();
        return "";
      }
    }
    else if (prop.isNamed("WriteToFile")) {
      if (prop.isQuery()) {
        return writeToFile + "";
      } else {
        writeToFile = prop.getBoolean();
        return "";
      }
    }
    else if (prop.isNamed("PreserveModifiedTime")) {
      if (prop.isQuery()) {
        return preserveModifiedTime + "";
      } else {
        preserveModifiedTime = prop.getBoolean();
        return "";
      }
    }
    else if (prop.isNamed("fileHashAlgorithm")) {
      if (prop.isQuery()) {
        return fileHashAlgorithm + "";
      } else {
        fileHashAlgorithm = prop.getValue();
        return "";
      }
    } 
    else if (prop.isNamed("CheckForFileLocks")) {
      if (prop.isQuery()) {
        return checkForFileLocks + "";
      } else {
        this.checkForFileLocks = prop.getBoolean();
        return "";
      }
    }
    else {
      return super.config(prop);
    }
  }

  /**
   * Percent is 100*totalRead/totalBytes, for example 2048 of 8192 gives 25, and 0 when the total
   * is unknown. A partly filled buffer is trimmed: 1000 bytes read into a 4096 buffer sends a
   * 1000-byte copy.
   */
  public void notifyDataProgress(byte[] data, int counter, String fileName, long totalRead) {
    long progress = 0;
    if (totalBytes != 0) {
      progress = (100 * totalRead) / totalBytes;
    }

    if (counter != 0 && counter < data.length) {
      byte[] tmp = new byte[counter];
      System.arraycopy(data, 0, tmp, 0, counter);
      notifyData(tmp, fileName, totalRead, (int) progress);
    } else {
      notifyData(data, fileName, totalRead, (int) progress);
    }
  }

  /**
   * The notify methods do nothing while listener is null.
   */
  protected void notifyData(byte[] data, String fileName, long totalRead, int progress) {
    if (listener != null)
      listener.reportChunk(data, fileName, totalRead, progress);
  }

  public void notifyFileConfirm(String fileName[], boolean[] flag) {
    if (listener != null)
      listener.reportRow(fileName, flag);
  }

  public void notifyError(String description, int errCode, int row, String filename, boolean[] accepted) {
    if (listener != null) {
      listener.reportRecord(description, errCode, row, filename, accepted);
    }
  }

  public void notifyEvent(int eventID, boolean[] cancel) {
    if (listener != null)
      listener.reportFlags(eventID, cancel);
  }

  public void notifyPercent(int progress) {
    if (listener != null)
      listener.reportCode(progress);
  }

  protected String toNativePath(String filename) {
    // Turns archive '/' separators into the platform separator.
    return filename.replace('/', SEPARATOR);
  }

  protected String toArchivePath(String filename) {
    
    // Drops everything up to the last colon, then uses '/'; on a backslash platform "C:\dir\a.txt"
    // becomes "/dir/a.txt".
    int pos = filename.lastIndexOf(':');
    if (pos != -1) {
      filename = filename.substring(pos + 1);
    }
    return filename.replace(SEPARATOR, '/');
  }

  /**
   * Examples: "/a" gives "/", "a.txt" gives "", "C:\a.txt" keeps the root "C:\", and "dir/a.txt"
   * gives "dir".
   */
  protected String getParentPath(String fname) {
    int pos = lastSeparatorIndex(fname);
    if (pos == 0) {
      return fname.substring(0, 1);
    } else if (pos == -1) {
      return "";
    } else if (pos > 1 && fname.charAt(pos - 1) == ':') {
      return fname.substring(0, pos + 1);
    } else {
      return fname.substring(0, pos);
    }
  }

  /**
   * Turns "\[x\]" into "[x]".
   */
  protected String unescapeBrackets(String name) {
    return name.replace("\\[", "[").replace("\\]", "]");
  }

  /**
   * "dir\a.txt" and "dir/a.txt" both give "a.txt".
   */
  protected String getFileName(String fname) {
    int pos = lastSeparatorIndex(fname);
    if (pos == -1) {
      return fname;
    } else {
      return fname.substring(pos + 1);
    }
  }

  /**
   * Both slash kinds count on every platform, and the later one wins.
   */
  protected int lastSeparatorIndex(String fname) {
    int posb = fname.lastIndexOf('\\');
    int posf = fname.lastIndexOf('/');
    if (posb > posf) {
      posf = posb;
    }
    return posf;
  }

  /**
   * Returning true makes writeStream add up bytes read instead of reading a Seekable stream's
   * position.
   */
  protected boolean usesStreamPosition() {
    return false;
  }

}
