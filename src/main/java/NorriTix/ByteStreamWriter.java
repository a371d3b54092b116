package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The ByteStreamWriter class provides functionality for writing different 
 * variable-sized data types to a stream. Methods write data into a stream that
 * is built as an ByteArrayOutputStream.
*/
public class ByteStreamWriter
{
    /** 
     * Stream used for storing the data.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * Resets the current buffer to the initial state. Can be used for reusing
     * the writer instance.
     */
    public void reset()
    {
        this.buffer.reset();
    }

    /**
     * Writes a variable-sized long.
     *
     * @param l 
     *         Long value
     * @throws IOException
     */
    public void writeVarLong(long l) throws IOException
    {
        // failWrite always throws, so negative values never reach the encoding below.
        if (l < 0)
            this.failWrite();

        // Values under 251 take one byte. 252 precedes 2 bytes, 253 precedes 3 bytes and 254
        // precedes 8 bytes, all little-endian. Example: 300 gives FC 2C 01. 251 itself takes the
        // two-byte form, and 65535 the three-byte form.
        if (l < 251)
        {
            this.writeByte((int)l);
        }

        else if (l < 0xFFFF)
        {
            this.writeByte(252);
            this.writeShort((int)l);
        }

        else if (l < 0xFFFFFF)
        {
            this.writeByte(253);
            this.writeMedium((int)l);
        }

        else
        {
            this.writeByte(254);
            this.writeLong(l);
        }
    }

    /**
     * Writes a null value.
     *
     * @throws IOException
     */
    public void writeNull() throws IOException
    {
        try
        {
            // 251 is the null marker, which is why writeVarLong never emits it as a single byte.
            this.writeByte(251);
        }

        catch (Exception ex)
        {
            rethrowAsIOException(ex);
        }
    }

    /**
     * Writes a length-prefixed string to the stream
     * @param text 
     *          Text value
     * @param encoding
     *          Encoding type
     * @throws IOException
     */
    public void writeString(String text, Encoding encoding) throws IOException
    {
        try
        {
            byte[] bytes = ByteConverter.toBytes(text, encoding.getJavaName());

            // The generic failure thrown here is rewrapped by the catch below with its message
            // kept.
            if (bytes == null)
            {
                this.failWrite();
            }

            // The prefix counts bytes, not characters.
            this.writeVarLong(bytes.length);
            this.writeBytes(bytes);
        }

        catch (Exception ex)
        {
            rethrowAsIOException(ex);
        }
    }

    /**
     * Writes a string encoded with the given code page, followed by the
     * code page's trailing bytes
     * @param text
     *          Text value
     * @param encoding
     *          Encoding type
     * @throws IOException
     */
    public void writeCodedString(String text, int encoding) throws IOException
    {
        try
        {
            byte[] bytes = CodePages.encode(text, encoding);

            if (bytes == null)
            {
                this.failWrite();
            }

            this.writeBytes(bytes);
            // The code page decides which terminator bytes follow the text.
            this.writeBytes(CodePages.getTerminator(encoding));
        }

        catch (Exception ex)
        {
            rethrowAsIOException(ex);
        }

    }

    /**
     * Writes a null terminated string to the stream
     * @param text
     *          Text value
     * @param encoding
     *          Encoding type
     * @throws IOException
     */
    public void writeNullTerminatedString(String text, Encoding encoding) throws IOException
    {
        // The terminator is appended before encoding, so its width follows the encoding, for
        // example two zero bytes in UTF-16.
        this.writeEncodedString(text + "\0", encoding);
    }

    /**
     * Writes a string encoded with the given code page
     * @param text
     *          Text value
     * @param encoding
     *          Encoding type
     * @throws IOException
     */
    public void writeNullTerminatedCoded(String text, int encoding) throws IOException
    {
        try
        {
            byte[] bytes = CodePages.encode(text, encoding);

            if (bytes == null)
            {
                this.failWrite();
            }

            this.writeBytes(bytes);
            // The code page decides which terminator bytes follow the text.
            this.writeBytes(CodePages.getTerminator(encoding));
        }

        catch (Exception ex)
        {
            rethrowAsIOException(ex);
        }
    }

    /**
     * Encodes the provided string to the buffer using the provided encoding.
     * @param text
     *          Text value
     * @param encoding
     *          Encode type
     * @throws IOException
     */
    public void writeEncodedString(String text, Encoding encoding) throws IOException
    {
        try
        {
            // A null encoding falls back to ISO-8859-1.
            byte[] bytes = ByteConverter.toBytes(text, (encoding == null) ? "iso-8859-1" : encoding.getJavaName());

            if (bytes == null)
            {
                this.failWrite();
            }

            this.writeBytes(bytes);
        }
        catch (Exception ex)
        {
            rethrowAsIOException(ex);
        }
    }

    /**
     * Writes a single byte to the buffer.
     *
     * @param b 
     *      Byte value
     * @throws IOException
     */
    public void writeByte(int b) throws IOException
    {
        byte[] bytes = new byte[1];
        // Only the low 8 bits are kept, so 256 is written as 0.
        bytes[0] = (byte)(0xFF & b);
        this.writeBytes(bytes);
    }

    /**
     * Writes a short (2 bytes) to the buffer.
     *
     * @param s 
     *      Short value to write
     * @throws IOException
     */
    public void writeShort(int s) throws IOException
    {
        byte[] bytes = new byte[2];
        // Low byte first: 0x1234 is written as 34 12.
        bytes[0] = (byte)(0xFF & s);
        bytes[1] = (byte)(0xFF & (s >>> 8));
        this.writeBytes(bytes);
    }

    /**
     * Writes an int (4 bytes) to the buffer.
     *
     * @param i 
     *      Int value to write
     * @throws IOException
     */
    public void writeInt(int i) throws IOException
    {
        byte[] bytes = new byte[4];
        bytes[0] = (byte)(0xFF & i);
        bytes[1] = (byte)(0xFF & (i >>> 8));
        bytes[2] = (byte)(0xFF & (i >>> 16));
        bytes[3] = (byte)(0xFF & (i >>> 24));
        this.writeBytes(bytes);
    }

    /**
     * Writes a medium value (3 bytes) to the buffer.
     *
     * @param m 
     *      Medium value to write
     * @throws IOException
     */
    public void writeMedium(int m) throws IOException
    {
        // Bits above the lowest 24 are dropped.
        byte[] bytes = new byte[3];
        bytes[0] = (byte)(0xFF & m);
        bytes[1] = (byte)(0xFF & (m >>> 8));
        bytes[2] = (byte)(0xFF & (m >>> 16));
        this.writeBytes(bytes);
    }

    /**
     * Writes a long value (8 bytes) to the buffer.
     *
     * @param l 
     *      Long value to write
     * @throws IOException
     */
    public void writeLong(long l) throws IOException
    {
        byte[] bytes = new byte[8];
        bytes[0] = (byte)(0xFF & l);
        bytes[1] = (byte)(0xFF & (l >>> 8));
        bytes[2] = (byte)(0xFF & (l >>> 16));
        bytes[3] = (byte)(0xFF & (l >>> 24));
        bytes[4] = (byte)(0xFF & (l >>> 32));
        bytes[5] = (byte)(0xFF & (l >>> 40));
        bytes[6] = (byte)(0xFF & (l >>> 48));
        bytes[7] = (byte)(0xFF & (l >>> 56));
        this.writeBytes(bytes);
    }

    /**
     * Writes Float value in little endian byte order
     *
     * @param value
     *      Float value to write
     * @throws IOException
     */
    public void writeFloat(float value) throws IOException
    {
        // ByteBuffer writes big-endian, so reversing gives little-endian. For example, 1.0f
        // becomes 00 00 80 3F.
        byte bytes[] = ByteBuffer.allocate(4).putFloat(value).array();
        this.writeBytes(this.reverseBytes(bytes));
    }

    /**
     * Writes Double value in little endian byte order
     * @param value
     *          Double value
     * @throws IOException
     */
    public void writeDouble(double value) throws IOException
    {
        byte bytes[] = ByteBuffer.allocate(8).putDouble(value).array();
        this.writeBytes(this.reverseBytes(bytes));
    }

    /**
     * Writes byte array to the buffer.
     * @param bytes
     *          Byte array
     * @throws IOException
     */
    public void writeBytes(byte[] bytes) throws IOException
    {
        try
        {
            this.buffer.write(bytes);
        }
        catch (IOException ex)
        {
            rethrowAsIOException(ex);
        }
    }

    /** 
     * Reverses the provided bytes
     * @param bytes
     *          Array of bytes to reverse
     * @return Reversed array of bytes
     */
    public byte[] reverseBytes(byte[] bytes)
    {
        // Returns a new array and leaves the input unchanged.
        byte[] output = new byte[bytes.length];

        for (int i = 0; i < bytes.length; i++)
            output[i] = bytes[bytes.length - i - 1];

        return output;
    }

    /**
     * Returns a full packet (header + body) built from the provided buffer.
     * @param sequence
     *          Sequence byte
     * @return Array of bytes
     */
    public byte[] buildHeader(byte sequence)
    {
        // get the length of the body
        int length = this.buffer.size();

        // construct the header
        byte[] header = new byte[4];

        // write the 3 bytes constituting the body length
        header[0] = (byte)(0xFF & length);
        header[1] = (byte)(0xFF & (length >>> 8));
        // Bits above 24 are dropped, so bodies of 16,777,216 bytes or more get a wrong length.
        // Example: a 300-byte body gives 2C 01 00.
        header[2] = (byte)(0xFF & (length >>> 16));

        // 1 byte is used to keep track of the sequence number 
        header[3] = sequence;

        // prepare the output
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // The buffer is not reset, so the body is still present for toByteArray or a later
        // buildHeader.
        try
        {
            // write the header to the stream
            output.write(header);

            // write the body to the stream
            output.write(this.buffer.toByteArray());
        }

        catch (IOException ex)
        {
            // ignore it
        }

        // return the finalized bytes
        return output.toByteArray();
    }

    /**
     * Converts the stream to a byte array
     * @return Byte array of the data
     */
    public byte[] toByteArray()
    {
        return this.buffer.toByteArray();
    }

    /**
     * Throws the generic write failure
     * @throws IOException
     */
    private void failWrite() throws IOException
    {
        // Always throws, with the translated generic message.
        this.rethrowAsIOException(null);
    }

    /**
     * Throws an IOException with the message of the given exception, or a
     * generic write failure if none is given
     * @param ex
     * @throws IOException
     */
    private void rethrowAsIOException(Exception ex) throws IOException
    {
        if (ex != null)
        {
            String msg = "";
            // The message may be null and is passed on unchanged.
            msg = ex.getMessage();

            throw new IOException(msg);
        }
        throw new IOException(LocalizedMessages3.formatMessage(LocalizedMessages3.WRITE_STREAM_ERROR));
    }
 }
