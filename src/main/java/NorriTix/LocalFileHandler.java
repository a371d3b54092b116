package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/// <summary>
/// Data connection that moves transfer bytes between a socket and local streams or line events.
/// </summary>
class LocalFileHandler extends DataChannel
{
    private FtpClient source = null;
    private long bytesDone = 0;
    private int state = 0;
    private InputStream inStream = null;
    private OutputStream outStream = null;
    private boolean started = false;
    private Compressor lineSplitter = null;
    private String pendingLine = null;

    private boolean binaryMode = false;

    /**
     * Passed to Deadline.withMode for the wait window while sending in binary mode.
     */
    private int bufferMode = 1;

    /// <summary>
    /// Constructs a new handler for the given <see cref="FtpClient"/>.
    /// </summary>
    /// <param name="sender">The <see cref="FtpClient"/> object requesting the handler.</param>
    public LocalFileHandler(FtpClient sender, Object parent)
    {
        super(parent);
        this.source = sender;
        // Starts in line mode; setState and setCompression switch it off and on.
        this.setLineMode(true);

        // allow large buffers
        this.setBufferSize(65536);
    }

    /// <summary>
    /// Cleans up resources.
    /// </summary>
    @Override
    public void dispose(boolean withScan)
    {
        // Cleared first, so after dispose onException drops errors instead of forwarding them.
        source = null;

        try
        {
            // Errors from the base dispose are ignored.
            super.dispose(withScan);
        }
        catch (Exception ex)
        {

        }
    }

    /// <summary>
    /// Invoked by <see cref="FtpClient"/> to start this handler.
    /// </summary>
    public void start()
    {
        this.setHost(source.getHost());
        this.setSecure(source.isSecure());
        // Certificate settings are copied only for a secure source.
        if (source.isSecure())
        {
            this.setCertStore(source.getCertStore());
            this.setCertStoreType(source.getCertStoreType());
        }
        if (source.isSecure())
        {
            this.setCertSubject(source.getCertSubject());
        }
        // The local host is copied only when set here, while open copies it unconditionally.
        if (!StringUtils.isEmpty(source.localHost))
            this.setLocalHost(source.getLocalHost());

        this.setReceiving(false);
        // started holds onStart in its wait loop until release clears it.
        this.started = true;

        this.setActive(true, false);
    }

    /// <summary>
    /// Copies the connection settings from the source before opening.
    /// </summary>
    @Override
    public void open(boolean skipFile) throws ArchiveException
    {
        this.setHost(source.getHost());
        if (source.isSecure())
        {
            this.setCertStore(source.getCertStore());
            this.setCertStoreType(source.getCertStoreType());
        }
        if (source.isSecure())
        {
            this.setCertSubject(source.getCertSubject());
        }

        this.setLocalHost(source.getLocalHost());
        this.setReceiving(false);


        // skipFile sets the same hold that start sets.
        if (skipFile)
            this.started = true;

        super.open(skipFile);
    }

    /// <summary>
    /// Releases the wait that holds back the transfer.
    /// </summary>
    public void release()
    {
        // Ends the wait loop in onStart so the transfer can go on.
        this.started = false;
    }

    @Override
    public void setLogLevel(int level)
    {
        super.setLogLevel(level);
    }

    /// <summary>
    /// Set the input stream for the read operation.
    /// </summary>
    /// <param name="stream">An open file stream.</param>
    public void setInputStream(InputStream stream)
    {
        this.inStream = stream;
    }

    /// <summary>
    /// Provides the output stream for the write operation.
    /// </summary>
    /// <param name="stream">An open writable file stream.</param>
    public void setOutputStream(OutputStream stream)
    {
        this.outStream = stream;
    }

    /// <summary>
    /// Indicates the number of bytes transfered in any direction.
    /// </summary>
    /// <param name="bytes">The number of bytes transfered.</param>
    public void setBytesTransferred(long bytes)
    {
        bytesDone = bytes;
    }

    /// <summary>
    /// Raises the error event.
    /// </summary>
    /// <param name="aEx">The Exception being thrown.</param>
    @Override
    public void onException(Exception aEx)
    {

        if (aEx == null || source == null)
            return;

        source.onException(aEx);
    }

    /// <summary>
    /// Represents the action to complete.
    /// </summary>
    public int getState()
    {
        return this.state;
    }

    /// <summary>
    /// Sets the operation to be completed.
    /// </summary>
    public void setState(int value)
    {
        this.state = value;

        // State 2 sends from the input stream, 1 fires received bytes, 3 writes them to the output
        // stream; 4 to 6 fire received text as lines. Other values leave the modes unchanged.
        switch (value)
        {
            case 1:
            case 2:
            case 3:
                this.setLineMode(false);
                setEol(NO_EOL);
                break;
            case 4:
            case 5:
            case 6:
                setEol(LINE_EOL);
                this.setLineMode(true);
                break;
        }
    }

    public void setCompression(boolean isLine, int compressionLevel)
    {
        if (isLine)
        {
            lineSplitter = new Compressor();
            // Maps a 0 to 9 level onto 0 to 6, truncated: 9 gives 6, 5 gives 3 (from 3.33), 1
            // gives 0.
            lineSplitter.setLevel((int) (compressionLevel / 9.0 * 6));

            // Compressed data is handled as raw bytes, so line mode and EOL are turned off and any
            // kept partial line is dropped.
            setLineMode(false);
            setEol(NO_EOL);
            pendingLine = null;
        }
        else
        {
            // Turning compression off closes the compressor; line mode is not restored here.
            if (lineSplitter != null)
            {
                lineSplitter.close();
                lineSplitter = null;
            }
        }
    }

    public boolean isBinaryMode()
    {
        return binaryMode;
    }

    /// <summary>
    /// Indicates if we are reading/streaming in bytes.
    /// </summary>
    public void setBinaryMode(boolean val)
    {
        binaryMode = val;
    }

    /// <summary>
    /// Indicates the current buffer mode of the <see cref="Deadline"/>.
    /// </summary>
    public int getBufferMode()
    {
        return bufferMode;
    }

    /// <summary>
    /// Indicates the current buffer mode of the <see cref="Deadline"/>.
    /// </summary>
    public void setBufferMode(int val)
    {
        bufferMode = val;
    }

    /**
     * Text is split into lines only while compression is on; otherwise each decoded chunk is fired
     * whole as one line.
     */
    private void fireLines(byte[] data, int reason)
    {
        source.lastData = data;

        String tempLine = source.getCodec().decode(data);

        if (lineSplitter != null)
        {
            // Split the received text into lines and fire each complete one.
            String[] s = StringUtils.split(tempLine, false, "\r\n");

            // Example: with "ab" kept from the last call, "c\r\nde" fires "abc" and keeps "de".
            for (int i = 0; i < s.length; i++)
            {
                // the last chunk without a trailing CRLF is kept for the next call
                if (i == s.length - 1 && !tempLine.endsWith("\r\n"))
                    pendingLine = pendingLine != null ? pendingLine + s[i] : s[i]; // remember the incomplete trailing chunk
                else
                {
                    if (i == 0 && pendingLine != null)
                    {
                        s[i] = pendingLine + s[i]; // prepend the chunk kept from the previous call
                        pendingLine = null;
                    }

                    source.fireLine(s[i], reason);
                }
            }
        }
        else
        {
            source.fireLine(tempLine, reason);
        }

        return;
    }

    /// <summary>
    /// Determines whether the handler is idle.
    /// </summary>
    /// <returns>True when not connected.</returns>
    @Override
    protected boolean isIdle()
    {
        return !isConnected();
    }

    /// <summary>
    /// Prepares the handler to use the accepted socket for the data transmission.
    /// </summary>
    /// <param name="Sock">The socket accepting connection.</param>
    /// <returns>True if the socket can be used, false otherwise.</returns>
    @Override
    protected boolean accept(Socket sock)
    {
        String ip = SocketInfo.hostOf(sock);
        // For a secure source, a peer at the server address is recorded under the server host name
        // rather than the raw address.
        if (ip.equals(source.getServerAddress()) && !ip.equals(source.getServerHost()) && source.isSecure())
            setRemoteHost(source.getServerHost());
        else
            setRemoteHost(ip);

        setRemotePort(SocketInfo.portOf(sock));
        setListening(false);

        // attach the accepted socket
        attach(sock);

        setActive(true, false);

        // start the connection processing
        return true;
    }

    /// <summary>
    /// Starts the transfer once the connection is up.
    /// </summary>
    /// <param name="ev">The event code.</param>
    /// <param name="details">The description of the event, if any.</param>
    @Override
    public void onStart(int ev, String details)
    {
        // Pumps events in a busy loop while started is set and the link is up; release or a
        // disconnect ends it.
        while (started && isConnected())
            doEvents();

        if (!isConnected())
        {
            // With ev 0 the state is kept even though the connection is gone.
            if (ev != 0) // not connected: reset the state
                state = 0;

            return;
        }

        // In mode 2 with nothing pending, this records pendingState 2 and completes without
        // transferring.
        if (getMode() == 2 && pendingState == 0)
        {
            pendingState = 2;
            complete(0);
            return;
        }

        if (source != null)
        {
            switch (state)
            {
                // State 2 sends the input stream; every other state turns to receiving.
                case 2:
                    try
                    {
                        source.startTransfer(0);
                        // A buffer size of 0 falls back to 64 KiB.
                        byte[] buffer = new byte[this.getBufferSize() == 0 ? 65536 : this.getBufferSize()];
                        int bytes_read = 0;
                        boolean waiting = false;

                        Deadline bw = new Deadline().withMode(this.bufferMode);

                        while (true)
                        {
                            bytes_read = this.inStream.read(buffer, 0, buffer.length);
                            if (bytes_read > 0 && isConnected())
                            {
                                if (lineSplitter != null)
                                {
                                    byte[] packed = lineSplitter.compress(buffer, 0, bytes_read);
                                    send(packed, 0, packed.length, 3);
                                }
                                else
                                    send(buffer, 0, bytes_read, 3);

                                // Counts bytes read from the stream, not the compressed bytes
                                // sent.
                                bytesDone += bytes_read;

                                // Binary mode reports -1 instead of the running byte count.
                                source.fireTransfer(0, binaryMode ? -1 : bytesDone, NO_EOL);

                                // reset the buffer window when we get a packet
                                bw = new Deadline().withMode(this.bufferMode);
                                continue;
                            }

                            // in binary mode keep waiting for data until the buffer window runs out
                            waiting = binaryMode && bytes_read <= 0 && bw.remaining(Deadline.now()) > 0;
                            if (waiting)
                                source.keepAlive();
                            if (!waiting)
                                break;
                        }
                    }
                    catch (IOException ex)
                    {
                        String msg = "Could not read LocalFile: " + ArchiveException.describe(ex);
                        // Read failures are reported with code 303; other exceptions go through
                        // onError with the same code.
                        source.onException(new ArchiveException(303, msg));
                    }
                    catch (Exception ex)
                    {
                        source.onError(303, ex.getMessage());
                    }
                    finally
                    {
                        // Runs on every exit from the send, so endTransfer(0) always follows
                        // startTransfer(0).
                        source.endTransfer(0);
                        setActive(false, false);
                    }

                    break;
                default:
                    source.startTransfer(1);
                    this.setReceiving(true);
                    break;
            }
        }
    }

    /// <summary>
    /// Called when the transfer finishes.
    /// </summary>
    /// <param name="ev">The Event.</param>
    /// <param name="message">Message to be passed with the event.</param>
    @Override
    public void onFinish(int ev, String message)
    {
        switch (state)
        {
            // State 2 already ended its transfer in onStart; every other state ends the receive
            // side here.
            case 2:
                break;
            default:
                source.endTransfer(1);
                break;
        }

        // Compression and the state last one transfer only.
        if (lineSplitter != null)
        {
            lineSplitter.close();
            lineSplitter = null;
        }

        state = 0;
    }

    /// <summary>
    /// Handles received data: fires it, writes it to the output stream or splits it into lines.
    /// </summary>
    /// <param name="data">The <see cref="byte"/> array.</param>
    @Override
    public void onData(byte[] data, boolean queue)
    {
        // Decompressed first, so bytesDone and every consumer see the uncompressed size.
        if (lineSplitter != null)
            data = lineSplitter.decompress(data, 0, data.length);

        bytesDone += data.length;

        // States 0 and 2 ignore received data.
        switch (state)
        {
            case 1:
                // byte array via event
                source.fireTransfer(1, bytesDone, data);
                break;
            case 3:
                // write to the local file
                try
                {
                    outStream.write(data, 0, data.length);
                    source.fireTransfer(1, bytesDone, NO_EOL);
                }
                catch (IOException ex)
                {
                    String msg = "Can't write to LocalFile: " + ArchiveException.describe(ex);
                    // Write failures are thrown with code 304 rather than passed to onException.
                    throw new ArchiveException(304, msg);
                }

                break;
            case 4:
            case 5:
            case 6:
                // The state number is passed on as the line event reason.
                fireLines(data, state);
                break;
        }
    }

    /// <summary>
    /// Forwards an error to the source.
    /// </summary>
    /// <param name="ev">The error code.</param>
    /// <param name="message">Message to be passed with the event.</param>
    @Override
    public void onError(int ev, String message)
    {
        // The [DI] prefix marks messages that come from this data connection.
        source.onError(ev, "[DI] " + message);
    }

    /// <summary>
    /// Forwards the transfer progress to the source.
    /// </summary>
    /// <param name="transferpct">The percentage of transfer so far.</param>
    @Override
    public void onProgress(int transferpct)
    {
        source.onProgress(transferpct);
        super.onProgress(transferpct);
    }

    /// <summary>
    /// Forwards log text to the source with a [DI] prefix.
    /// </summary>
    /// <param name="message">The text to output.</param>
    @Override
    public void onLog(String message)
    {
        source.onLog("[DI] " + message);
    }
}
