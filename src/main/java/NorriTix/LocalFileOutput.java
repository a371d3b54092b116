/*
 * Writes archive output into an existing local file, passing almost every call on to an
 * ArchiveWriter opened over a shared file handle. The constructor opens the handle and builds the
 * writer with the previous hash. It then passes to the writer the options and metadata that
 * initialize prepares. writeBlock applies any pending truncation before the next block, and close
 * runs the base close before it closes the writer.
 */
package NorriTix;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LocalFileOutput extends ArchiveOutputBase implements ArchiveOutput {
    ArchiveWriter writer;
    RandomAccessFile file;

    public LocalFileOutput(String fileName, ArchiveSettings settings, String prevHash, ProgressListener listener) throws IOException {
        super(listener);
        file = null;

        path = fileName;
        previousHash = prevHash;

        // The file must already exist; a missing file fails with IOException before any handle is
        // opened.
        if (!new File(fileName).exists())
            throw new IOException("File " + fileName + " does not exist or has been deleted.");

        // Open the existing file for writing.
        handle = new SharedFile(fileName, "rw");
        try {
            file = handle.getFile();
            writer = new ArchiveWriter(file, settings, prevHash);
            initialize();

            writer.applyOptions(options);
            writer.applyMetadata(metadata);
        } catch (ArchiveException x) {
            // On an ArchiveException the handle is released before the rethrow. An error from
            // release itself is dropped, so the original exception still reaches the caller.
            try {
                handle.release();
            } catch (Exception e2) {
            }

            throw x;
        }
    }

    @Override
    public void setSyncWrites(boolean value) throws IOException {
        writer.setSyncWrites(value);
    }

    @Override
    public void setBuffered(boolean value) {
        writer.setBuffered(value);
    }

    @Override
    public void close() throws IOException {
        super.close();
        writer.close();
    }

    @Override
    public void writeBlock(ArchiveBlock block) throws IOException {
        // Truncate the file to the pending length before the next block is written
        if (pendingLength != 0) {
            handle.truncate(pendingLength);
            file.setLength(pendingLength);

            writer.writeLong(pendingLength);
            writer.resetState();
            pendingLength = 0;
        }
        writer.writeBlock(block);
    }

    public void flushBuffers() throws IOException {
        writer.flushBuffers();
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        writer.write(data, offset, length);
    }

    @Override
    public void writeInt(int value) {
        writer.writeInt(value);
    }

    @Override
    public void commit() throws IOException, ArchiveException {
        writer.commit();
    }

    @Override
    public void finish() throws IOException {
        writer.finish();
    }

    @Override
    public void writeString(String data) {
        writer.writeString(data);
    }

    @Override
    public void writeLong(long value) {
        writer.writeLong(value);
    }
}
