/*
 * Keeps the state of one channel on an SshConnection and routes data both ways. processData
 * buffers incoming bytes and hands them to the connection in chunks sized by threshold. Outgoing
 * writes, EOF and close go through the connection while it is attached. Window and packet counters
 * are plain fields that callers adjust through the reduce and increase methods. sendClose detaches
 * the connection, after which the write methods do nothing.
 */
package NorriTix;

public class SshChannel extends ChannelBase
{
    private SshConnection session;
    private String name;
    private String description;
    private int localChannel;
    private int remoteWindow;
    private int maxPacket;
    private int sequence;
    /**
     * A long, but computeWindowAllowance narrows it to int when it is the smaller bound.
     */
    private long windowSpace;
    private int remoteMaxPacket;
    private boolean eofSent;
    private boolean closeSent;
    private byte[] pendingData;
    private boolean readable;
    /**
     * Chunk size for delivery: a positive value delivers exactly that many bytes per chunk, while
     * 0 delivers everything buffered at once.
     */
    private int threshold;
    private ByteAccumulator inputBuffer;
    /**
     * True while processData runs, so a setThreshold call made from inside a delivery does not
     * start a nested pass.
     */
    private boolean dispatching;
    private int packetSize;
    private long windowSize;
    private int pendingCount;
    private int flags;
    public boolean closeOnExit;
    
    public long getWindowSize() {
        return this.windowSize;
    }
    
    public void setWindowSize(final long windowSize) {
        this.windowSize = windowSize;
    }
    
    public int getPacketSize() {
        return this.packetSize;
    }
    
    public void setPacketSize(final int packetSize) {
        this.packetSize = packetSize;
    }
    
    public void processData(final byte[] data) {
        this.dispatching = true;
        try {
            if (data != null && data.length > 0) {
                this.inputBuffer.append(data);
            }
            final SshMessage message = new SshMessage();
            // The loop stops once fewer than threshold bytes remain or the buffer is empty. With
            // threshold 4 and 10 bytes buffered, two 4-byte chunks are delivered and 2 bytes wait
            // for more input; with threshold 0, the 10 bytes go out as one chunk.
            while (this.inputBuffer.size() >= this.threshold && this.inputBuffer.size() > 0) {
                byte[] chunk;
                if (this.threshold > 0) {
                    chunk = this.inputBuffer.copyRange(0, this.threshold);
                    // The field is reassigned with the result of removeRange.
                    this.inputBuffer = this.inputBuffer.removeRange(0, this.threshold);
                }
                else {
                    chunk = this.inputBuffer.toByteArray();
                    this.inputBuffer.reset();
                }
                // One message instance is cleared, refilled and flipped for every chunk.
                message.clear();
                message.write(chunk);
                message.flip();
                // With no connection attached, chunks are still taken off the buffer but
                // discarded.
                if (this.session != null) {
                    this.session.onChannelData(this, message);
                }
            }
        }
        finally {
            // Cleared in finally so that an exception from a handler does not stop later
            // setThreshold calls from flushing.
            this.dispatching = false;
        }
    }
    
    public int getThreshold() {
        return this.threshold;
    }
    
    public void setThreshold(final int threshold) {
        this.threshold = threshold;
        // Outside a delivery, a new threshold takes effect at once by flushing what is already
        // buffered. Inside one, the running loop picks up the new value at its next check.
        if (!this.dispatching) {
            this.processData(null);
        }
    }
    
    SshChannel(final SshConnection session, final String name, final String description) {
        this.session = null;
        this.name = null;
        this.description = "";
        this.localChannel = 0;
        this.remoteWindow = 0;
        this.maxPacket = 0;
        this.sequence = 0;
        this.windowSpace = 0L;
        this.remoteMaxPacket = 0;
        this.eofSent = false;
        this.closeSent = false;
        this.pendingData = SshConstants.DEFAULT_DATA;
        this.readable = true;
        this.threshold = 0;
        this.inputBuffer = new ByteAccumulator();
        this.dispatching = false;
        this.packetSize = 0;
        this.windowSize = 0L;
        this.pendingCount = 0;
        this.flags = 0;
        this.closeOnExit = false;
        this.session = session;
        this.name = name;
        this.description = description;
    }
    
    public void setChannelParams(final int localChannel, final int remoteWindow, final int maxPacket) {
        this.localChannel = localChannel;
        this.maxPacket = maxPacket;
        this.remoteWindow = remoteWindow;
    }
    
    public void setSequenceParams(final int sequence, final long windowSpace, final int remoteMaxPacket) {
        this.sequence = sequence;
        this.remoteMaxPacket = remoteMaxPacket;
        this.windowSpace = windowSpace;
    }
    
    public byte[] getPendingData() {
        return this.pendingData;
    }
    
    public void setPendingData(final byte[] data, final int offset, final int length) {
        this.pendingData = ByteUtils.copyRange(data, offset, length);
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public int getLocalChannel() {
        return this.localChannel;
    }
    
    public int getRemoteWindow() {
        return this.remoteWindow;
    }
    
    public int getMaxPacket() {
        return this.maxPacket;
    }
    
    public int getFlags() {
        return this.flags;
    }
    
    public int getSequence() {
        return this.sequence;
    }
    
    public long getWindowSpace() {
        return this.windowSpace;
    }
    
    public int getRemoteMaxPacket() {
        return this.remoteMaxPacket;
    }
    
    public void reduceRemoteWindow(final int amount) {
        this.remoteWindow -= amount;
    }
    
    public void reduceWindowSpace(final int amount) {
        this.windowSpace -= amount;
    }
    
    public void increaseRemoteWindow(final int amount) {
        this.remoteWindow += amount;
    }
    
    public void increaseWindowSpace(final int amount) {
        this.windowSpace += amount;
    }
    
    /**
     * Requires an attached connection; after sendClose the field is null.
     */
    public void notifyReady() {
        this.session.onChannelReady(this);
    }
    
    public void setReadable(final boolean readable) {
        // Nothing changes when the value is the same, when no connection is attached, or when the
        // connection has flow control off; in that last case readable keeps its old value.
        if (this.readable == readable) {
            return;
        }
        if (this.session == null) {
            return;
        }
        if (this.session.isFlowControlEnabled()) {
            this.readable = readable;
            // Becoming readable while the remote window is at 0 or below notifies the connection
            // at once.
            if (this.readable && this.getRemoteWindow() <= 0) {
                this.notifyReady();
            }
        }
    }
    
    public boolean isReadable() {
        return this.readable;
    }
    
    public void write(final byte[] data) {
        this.writeData(data, 0, data.length);
    }
    
    public void writeData(final byte[] data, final int offset, final int length) {
        if (this.session != null) {
            // When the connection already has queued writes, data goes through sendChannelData as
            // in writeDirect; otherwise writeChannelData is used.
            if (this.session.getWriteQueueSize() > 0) {
                this.session.sendChannelData(this, data, offset, length);
            }
            else {
                this.session.writeChannelData(this, data, offset, length);
            }
        }
    }
    
    public void writeDirect(final byte[] data, final int offset, final int length) {
        if (this.session != null) {
            this.session.sendChannelData(this, data, offset, length);
        }
    }
    
    public boolean isPendingClear() {
        return this.pendingCount == 0;
    }
    
    public void setFlags(final int flags) {
        this.flags = flags;
    }
    
    public int getPendingCount() {
        return this.pendingCount;
    }
    
    public void setPendingCount(final int pendingCount) {
        this.pendingCount = pendingCount;
    }
    
    public boolean isCloseSent() {
        return this.closeSent;
    }
    
    public void setCloseSent(final boolean closeSent) {
        this.closeSent = closeSent;
    }
    
    public void sendClose() {
        if (!this.closeSent && this.session != null) {
            // The connection is detached and closeSent is set before sending. A second call, and
            // any later write, then does nothing, even when the send was skipped because the
            // connection was no longer connected.
            final SshConnection session = this.session;
            this.session = null;
            this.closeSent = true;
            final SshMessage message = SshMessages.create((byte)97);
            // Message 97 carries the value set by setSequenceParams.
            message.writeInt(this.sequence);
            if (session.isConnected()) {
                session.sendMessage(message);
            }
        }
    }
    
    public void setEofSent(final boolean eofSent) {
        this.eofSent = eofSent;
    }
    
    public void sendEof() {
        if (!this.eofSent && this.session != null) {
            final SshMessage message = SshMessages.create((byte)96);
            message.writeInt(this.sequence);
            if (this.session.isConnected()) {
                this.session.sendMessage(message);
            }
        }
        // Set even when nothing was sent, so a later sendEof sends nothing unless
        // setEofSent(false) is called first.
        this.eofSent = true;
    }
    
    public void sendMessage(final SshMessage message) {
        // Requires an attached connection.
        this.session.sendMessage(message);
    }
    
    protected void onMessage(final SshMessage message) {
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Always throws, so the channel cannot be copied through clone.
        throw new SshException(702, "Clone is not supported by SSHChannel.");
    }
    
    public String getChannelName() {
        return this.name;
    }
    
    public int computeWindowAllowance(int val, final int fallbackPacket) {
        // 48 bytes are taken off remoteMaxPacket, and if that goes negative, fallbackPacket minus
        // 48 is used instead. val is clamped to that limit and then to windowSpace. With
        // remoteMaxPacket 32768, val 40000 and windowSpace 10000, the limit is 32720 and 10000 is
        // returned.
        final int packetLimit = this.getRemoteMaxPacket() - 48;
        int limit;
        if (packetLimit < 0) {
            limit = fallbackPacket - 48;
        }
        else {
            limit = packetLimit;
        }
        if (val > limit) {
            val = limit;
        }
        if (val < this.getWindowSpace()) {
            return val;
        }
        return (int)this.getWindowSpace();
    }
    
    public void setSession(final SshConnection session) {
        this.session = session;
    }
    
    public SshConnection getSession() {
        return this.session;
    }
}
