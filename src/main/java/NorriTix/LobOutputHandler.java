package NorriTix;

import java.io.OutputStream;

/**
 * Output handler for large values that are written per column either through a stream or in byte
 * chunks.
 */
interface LobOutputHandler
    extends OutputHandler
{
    /**
     * Returns true if the specified column is null.
     */
    boolean isNull(int column);

    /**
     * Returns the OutputStream encapsulating the column with the given index.
     *
     */
    OutputStream openOutputStream(int column, boolean keepOpen);

    /**
     * Writes the specified number of bytes from the buffer starting at offset into the stream
     * associated with the column with the given index.
     */
    void writeBytes(int column, byte[] buffer, int offset, int length);

    /**
     * Sets the length of the content for the specified column.
     */
    void setInt(int column, int length);
}
