/*
 * Encodes and decodes a DER SEQUENCE (tag 0x30) of fields in fixed order: version, size, extent,
 * an optional [0] origin, an optional [1] viewport, then visible. write sets version to 1 and
 * emits only the optional fields marked present. decodeRecord stops at the first field whose
 * finished flag is false and returns the position it reached. The two started flags ensure each
 * optional field's presence is decided once, by peeking at the tag that follows the previous
 * field.
 */
package NorriTix;

class PipelineDecoder extends Asn1TimeBase
{
    QueryResultBase versionField = new QueryResultBase();
    DimensionRecord sizeField = new DimensionRecord();
    ColorRecord extentField = new ColorRecord();
    ThumbRecord originField = new ThumbRecord();
    DeferredTask viewportFieldField = new DeferredTask();
    TrailerRecord visibleField = new TrailerRecord();
    /**
     * Set after the tag following extent has been peeked, so later decodeRecord calls do not
     * decide the origin's presence again.
     */
    private boolean extentFieldStarted = false;
    private boolean originFieldStarted = false;

    /**
     * The default
     * constructor.
     */
    public PipelineDecoder()
    {
        // 0xA0 is the constructed context-specific tag [0] used for origin, and viewport starts
        // out absent.
        headerTag = 0x30;
        originField.tag = 0xA0;
        viewportFieldField.setPresent(false);
    }

    /**
     * Alternate constructor.
     *
     * @param inStream SourceStream
     */
    public PipelineDecoder(SourceStream inStream)
    {
        // Applies the same defaults, but builds extent from the given stream.
        extentField = new ColorRecord(inStream);
        headerTag = 0x30;
        originField.tag = 0xA0;
        viewportFieldField.setPresent(false);
    }

    /**
     *
     * @param outStream DerOutput
     */
    @Override
    public void write(DerOutput outStream)
        throws ArchiveException
    {
        DerOutput bodyOutStream = new DerOutput();
        // The version is forced to 1 on every write, whatever was decoded before.
        versionField.version = 1;
        versionField.write(bodyOutStream);
        sizeField.write(bodyOutStream);
        extentField.write(bodyOutStream);

        if (originField.isPresent())
        {
            originField.setTag(0xA0);
            originField.write(bodyOutStream);
        }

        if (viewportFieldField.isPresent())
        {
            viewportFieldField.setTag(0xA1);
            viewportFieldField.write(bodyOutStream);
        }

        visibleField.write(bodyOutStream);
        bodyOutStream.writeTag(headerTag);
        outStream.writeBytes(bodyOutStream.toBytes());
    } // Write data

    /**
     * Decodes the fields in order, stopping at the first unfinished one.
     *
     * @param data byte[]
     * @param offset int
     * @return int
     */
    @Override
    protected int decodeRecord(byte[] data, int offset)
    {
        int processed = versionField.decode(data, offset);

        if (versionField.finished == false)
        { return processed; }

        processed = sizeField.decode(data, processed);

        if (sizeField.finished == false)
        { return processed; }

        processed = extentField.decode(data, processed);

        if (extentField.finished == false)
        { return processed; }

        // After extent, the next tag decides whether origin is present; if no byte follows yet,
        // decoding stops here and the peek happens on a later call.
        if (!extentFieldStarted)
        {
            if (processed >= data.length)
            { return processed; }

            readColorTag(data, processed);
        }

        if (originField.isPresent())
        {
            processed = originField.decode(data, processed);

            if (originField.finished == false)
            { return processed; }
        }

        // The same peek follows origin, or extent when origin is absent, and decides whether a [1]
        // viewport comes next.
        if (!originFieldStarted)
        {
            if (processed >= data.length)
            { return processed; }

            readThumbTag(data, processed);
        }

        if (viewportFieldField.isPresent())
        {
            processed = viewportFieldField.decode(data, processed);

            if (viewportFieldField.finished == false)
            { return processed; }
        }

        processed = visibleField.decode(data, processed);

        if (visibleField.finished == false)
        { return processed; }

        return readEnd(data,
                       processed);
    } // decodeRecord

    /**
     *
     * @param data byte[]
     * @param position int
     */
    private void readColorTag(byte[] data,
                              int position)
    {
        // Set the optional origin field
        if (readTag(data, position) == 0xA0)
        {
            originField.setPresent(true);
        }
        else
        {
            originField.setPresent(false);
        }

        // Marking this started keeps the presence decision fixed across later decodeRecord calls.
        extentFieldStarted = true;
    } // readColorTag

    /**
     * readThumbTag.
     *
     * @param data byte[]
     * @param position int
     */
    private void readThumbTag(byte[] data,
                              int position)
    {
        // Set the optional viewport field
        if (readTag(data, position) == 0xA1)
        {
            viewportFieldField.setPresent(true);
        }
        else
        {
            viewportFieldField.setPresent(false);
        }

        originFieldStarted = true;
    } // readThumbTag
}
