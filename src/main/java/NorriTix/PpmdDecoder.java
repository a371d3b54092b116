/*
 * Decodes PPMd-compressed data through a state machine in decodeNext. The first call reads a
 * 16-bit header, validates the model order and allocation size, allocates a PpmdModel with
 * memorySize minus 2 and starts it. Later calls let the model decode until it reports completion.
 * requestFlush switches to a state that restarts the model with method 0, decodes once more and
 * finishes. State 7 marks the end, and every call in that state returns false.
 */
package NorriTix;

/**
 * PpmdDecoder
 */
class PpmdDecoder extends DecoderBase
{
    protected static final int STATE_START = 0;
    protected static final int STATE_DECODE = 1;
    protected static final int STATE_STOPPED = 2;
    protected static final int MAX_MODEL_ORDER = 16;
    protected static final int MIN_ALLOC_SIZE = 1;
    protected static final int MAX_ALLOC_SIZE = 256;
    protected static final int STATE_FLUSH = 14;
    private long memorySize = 0;
    private PpmdModel model;

    /**
     * Constructor.
     *
     */
    public PpmdDecoder( long sigSize )
    {
        this.memorySize = sigSize;
    } // PpmdDecoder

    /**
     * Decodes the next block of data.
     *
     * @return boolean
     */
    @Override
    protected boolean decodeNext()
    {
        try
        {
            switch ( this.state )
            {
                case STATE_START:
                    int code = this.input.readBits( 16 );

                    // A -1 from readBits means no input; code 130 is caught below and turned into
                    // a plain false result.
                    if ( code == -1 )
                    { throw new ProcessingException(
                           130,
                           "Out of input."
                          ); }


                    // The low 4 bits hold order minus 1 and the next 8 bits hold allocation size
                    // minus 1, so header 0x1235 gives order 6, size 36 and method 1.
                    int maxOrder = (code & 0xf) + 1;
                    int sizeAlloc = (code >> 4 & 0xff) + 1;
                    // The order taken from 4 bits ranges from 1 to 16, so only order 1 fails here.
                    boolean barf = (maxOrder < 2) || (maxOrder > 16);

                    if (barf)
                    { throw new ProcessingException(
                          101,
                          "Bad model order."
                         ); }


                    barf = (sizeAlloc < 1) || (sizeAlloc > 256);

                    if (barf)
                    {
                        throw new ProcessingException(
                            101,
                            "Bad allocation size."
                        );
                    }

                    this.model = new PpmdModel(maxOrder, sizeAlloc);
                    barf = !this.model.allocate(this.memorySize -
                                                2L);

                    if (barf)
                    {
                        throw new ProcessingException(
                            153,
                            "Memory allocation for PPMd failed!"
                        );
                    }

                    // The restoration method is the header's top 4 bits.
                    this.model.start(code >> 12);
                    this.state = STATE_DECODE;
                    // Fall through

                case STATE_DECODE:

                    // Only a model result of 1 moves to the end state and returns true; 0, 2 and
                    // any other value all lead to false.
                    switch (this.model.decode(this.input, this.output))
                    {
                        case 1:
                            // finished
                            this.state = 7;
                            return true;

                        case 0:
                            return false;

                        case 2:
                            return false;

                        default:
                            break;
                    }

                    break;

                case 7:
                    return false;

                // The flush restarts the model with method 0, decodes once, then ends; with no
                // model yet (a flush before the header) it just ends.
                case STATE_FLUSH:
                    if ( this.model != null )
                    {
                        this.model.start( 0);
                        this.model.decode( this.input, this.output );
                    }
                    this.state = 7;
                    return true;

                default:
                    throw new ProcessingException(
                        199,
                        "End of case statement!"
                    );
            }
        }
        catch ( ProcessingException ex )
        {
            // Running out of input ends decoding without an error.
            if ( ex.getCode() == 130 )
            { return false;
            }

            throw ex;
        }
        catch ( Exception ex )
        {
            // Any other exception becomes code 101, and the original cause is not attached.
            throw new ProcessingException(
                101,
                "Error decoding compressed data."
            );
        }

        return false;
    }

    /**
     * requestFlush.
     */
    @Override
    public void requestFlush()
    {
        // The next decodeNext call runs the flush branch, whatever state it was in.
        this.state = STATE_FLUSH;
    } // requestFlush
}
