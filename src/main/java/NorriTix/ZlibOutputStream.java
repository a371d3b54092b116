package NorriTix;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a zlib stream: the header first, then the compressed data, and at the end an Adler-32
 * checksum of the uncompressed input.
 */
public class ZlibOutputStream extends CompressingOutputStream
{

    // zlib stream header
    private static byte[] HEADER = new byte[] {(byte)'x', (byte)0x9C};

    private Adler32Checksum deflater2 = new Adler32Checksum();

    public ZlibOutputStream(OutputStream output)
    {
        super(output);
    }

    /**
     * With sync flush, flush makes the data so far decodable and the stream goes on; without it,
     * flush ends the stream.
     */
    void setSyncFlush(boolean syncFlush)
    {
        if (deflater.deflater instanceof ZlibDeflater)
            ((ZlibDeflater) deflater.deflater).setSyncFlush(syncFlush);
    }

    @Override
    protected void initialize() throws IOException
    {
        outputWrapper.write(HEADER, 0, HEADER.length);
    }

    @Override
    protected void finishStream() throws IOException
    {
        // The checksum goes after all compressed output, as the zlib trailer.
        byte[] bytesOut = deflater2.toBytes();
        outputWrapper.write(bytesOut, 0, bytesOut.length);
    }

    @Override
    public void write(byte[] data, int start, int size) throws IOException
    {
        super.write(data, start, size);
        // The checksum is fed the same uncompressed bytes that were passed to the compressor.
        deflater2.update(data, start, size);
    }

}
