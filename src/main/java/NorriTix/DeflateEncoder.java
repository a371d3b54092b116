package NorriTix;

/**
 * Feeds buffered input bytes into a DeflateWriter. The writer hands compressed bytes back through
 * writeOut.
 */
class DeflateEncoder extends StreamCodec implements EncodedOutput {
    // window bits passed to the deflate writer
    private int windowBits = 16;

    // the deflate writer
    private DeflateWriter encoder = null;

    // receives the encoded output
    private DataSink sink = null;

    public DeflateEncoder(int winBits) {
        windowBits = winBits;
        state = 0;
        inputBuffer = new ByteAccumulator();
        reset();
    }

    /*
     * Processes the buffered input. State 0 creates the writer and starts encoding, state 3 continues encoding,
     * state 1 finishes the stream and moves to state 2.
     */
    @Override
    public int process(byte[] buffer, int nOffset, int readLen) throws ArchiveException {
        try {
            switch (state) {
            case 0:
                state = 3;
                // The writer buffer is readLen bytes, or 4096 when readLen is zero or negative.
                encoder = new DeflateWriter(null, windowBits, this, (readLen > 0 ? readLen : 4096));
                break;
            case 1:
                // Finishing before any data was processed still creates a writer, so finish always
                // runs once.
                if (encoder == null) {
                    encoder = new DeflateWriter(null, windowBits, this, (readLen > 0 ? readLen : 4096));
                }
                encoder.finish();
                state = 2;
                return 0;
            case 3:
                break;
            default:
                return 0;
            }
            if (!isClosed()) {
                // nOffset is reused to hold each byte, and -1 ends the loop.
                while ((nOffset = nextByte()) != -1) {
                    encoder.write(nOffset);
                }
            }
        } catch (Exception e) {
            throw new ArchiveException(104, "Error encoding data.");
        }

        return 0;
    }

    @Override
    public void setSink(DataSink newListener) {
        sink = newListener;
    }

    @Override
    public void writeOut(byte[] data, int pos, int length) {
        if (sink != null)
            try {
                sink.write(data, pos, length);
            } catch (Exception e) {
                throw new IllegalStateException("Error writing encoded data.", e);
            }

        // The output length grows by length even with no sink set.
        outputLength += length;
    }
}
