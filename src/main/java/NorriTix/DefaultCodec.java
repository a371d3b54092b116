/*
 * Codec whose no-argument constructor passes a null CompressionEngine to CodecBase.
 */
package NorriTix;

public class DefaultCodec extends CodecBase
{
    public DefaultCodec()
    {
        this(null);
    }

    public DefaultCodec(CompressionEngine deflater)
    {
        super(deflater);
    }
};
