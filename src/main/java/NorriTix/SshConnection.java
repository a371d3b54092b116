package NorriTix;

/**
 * What a channel asks of its SSH connection: sending messages and its data (directly, or through
 * the write queue), whether it is connected, flow control, and the channel events.
 */
interface SshConnection {
  void onChannelData(SshChannel channel, SshMessage message);

  void onChannelReady(SshChannel channel);

  boolean isFlowControlEnabled();

  int getWriteQueueSize();

  void sendChannelData(SshChannel channel, byte[] data, int offset, int length);

  void writeChannelData(SshChannel channel, byte[] data, int offset, int length);

  boolean isConnected();

  void sendMessage(SshMessage message);
}
