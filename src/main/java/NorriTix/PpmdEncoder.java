package NorriTix;

/**
 * PpmdEncoder
 */
class PpmdEncoder extends EncoderBase implements OutputAware
{
    private int modelOrder = 16;
    private CoreEncoder encoder = null;
    private ByteSink output = null;

    /**
     * Constructor.
    */
    public PpmdEncoder( int modelOrder )
    {
        this.modelOrder = modelOrder;
        this.state = 0;
        this.buffer = new ByteAccumulator();
        this.reset();
    } // PpmdEncoder

    /**
     * Encodes the buffered bytes, or flushes the encoder when requested.
     *
     * @return int
     */
    @Override
    public int encode( byte[] data, int offset, int available ) throws ArchiveException
    {
        try
        {
            // State 0 creates the encoder once, then falls into state 3, which feeds every
            // buffered byte to it. State 1 flushes and moves to state 2. State 2 and all others do
            // nothing.
            switch ( this.state )
            {
                case 0:
                    // first call: create the encoder
                    this.state = 3;
                    // The encoder's buffer size is available, or 4096 when available is zero or
                    // less.
                    this.encoder = new CoreEncoder( null, modelOrder, this,
                                       available > 0 ? available : 4096 );
                    // Fall through

                case 3:
                    if (isDone())
                    { return 0; }


                    int next = readByte();

                    while (next != -1)
                    {
                        this.encoder.encodeByte(next);

                        next = readByte();
                    }

                    break;

                case 1:
                    if (this.encoder == null)
                    {
                        this.encoder = new CoreEncoder( null, modelOrder, this, available );
                    }

                    this.encoder.flush();
                    this.state = 2;
                    // Fall through

                default:
                    return 0;
            }
        }
        catch ( Exception ex )
        {
            // Any failure is reported as code 104, and the original exception is dropped.
            throw new ArchiveException(
               104,
               "Error encoding data."
            );
        }

        return 0;
    }

    @Override
    public void setOutput(ByteSink output)
    {
        this.output = output;
    }

    /**
     * Consume bytes from the buffer.
     *
     * @param data byte[]
     * @param position int
     * @param length int
     */
    @Override
    public void consume( byte[] data,
                         int position,
                         int length )
    {
        // A write failure is passed on to the caller, and totalOut does not count the bytes.
        if ( this.output != null )
        {
            try
            {
                this.output.write( data, position, length );
            }
            catch ( Exception ex )
            {
                throw new RuntimeException( ex );
            }
        }

        this.totalOut += (long) length;
    } // consume
}
