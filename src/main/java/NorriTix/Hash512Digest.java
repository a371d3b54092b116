/*
 * A long-word digest that reports a digest size of 224 and seeds its eight 64-bit chaining words
 * with its own fixed values after the base reset. clone builds a fresh instance and passes it to
 * copyTo.
 */
package NorriTix;

public class Hash512Digest
    extends LongDigestBase
{
    public Hash512Digest()
    {
        digestSize = 224;

        // Any exception from initState is swallowed, so construction itself does not throw.
        try
        {
            initState();
        }
        catch (Exception e)
        {
            // ignored
        }
    }

    /**
     * Creates a copy of this digest
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        Hash512Digest  d = new Hash512Digest();

        copyTo(d);

        return d;
    }

    /**
     * reset the chaining variables
     */
    @Override
    public void initState()
        throws CipherException
    {
        // The base reset runs first, so these eight values overwrite whatever it leaves in state.
        super.initState();
        
        state[0] = 0x8c3d37c819544da2L;
        state[1] = 0x73e1996689dcd4d6L;
        state[2] = 0x1dfab7ae32ff9c82L;
        state[3] = 0x679dd514582f9fcfL;
        state[4] = 0x0f6d2b697bd44da8L;
        state[5] = 0x77e36f7304c48942L;
        state[6] = 0x3f9d85a86a1d36c8L;
        state[7] = 0x1112e6ad91d692a1L;
    }
}
