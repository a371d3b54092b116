package NorriTix;

/**
 * A buffer backed by a byte array.
 */
class ByteArrayBuffer extends BufferBase
{

    /**
     * Create an empty buffer.
     */
    ByteArrayBuffer()
    {
        super();
    }

    /**
     * Create a buffer from a zero-filled array of the given size.
     *
     * @param capacity The size of the initial array.
     */
    ByteArrayBuffer(int capacity)
    {
        this(new byte[capacity]);
    }

    /**
     * All array constructors end up in the range constructor, which starts empty and appends the
     * bytes from offset to offset + length. A null array fails when its length is read.
     */
    ByteArrayBuffer(byte[] theBytes)
    {
        this(theBytes, 0, theBytes.length);
    }

    ByteArrayBuffer(byte[] bytes, int offset, int length)
    {
        this();
        append(bytes, offset, length);
    }

    @Override
    protected MemoryAccess createAccess()
    {
        return new MemoryAccessor();
    }
}
