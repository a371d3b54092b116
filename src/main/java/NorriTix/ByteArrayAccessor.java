package NorriTix;

/**
 * Provides read and write access to a byte[].
 *
 *
 */
class ByteArrayAccessor
    extends MemoryAccess
{
    //------------------------------------------------------------------------
    // MemoryAccess methods
    //------------------------------------------------------------------------

    /**
     * Writes the specified number of bytes of the given long integer into
     * the given byte array starting at the given index into the array.
     */
    @Override
    public void putLong(long value, byte[] output, int index, int length)
    { ByteUtils.putLong(value, output, index, length); }

    /**
     * Reads an integral value of the specified length in bytes starting
     * at the given index of the given array and returns that value as a
     * 64-bit long integer.
     */
    @Override
    public long getLong(byte[] input, int index, int length)
    { return ByteUtils.getLong(input, index, length); }
}
