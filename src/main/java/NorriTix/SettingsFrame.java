package NorriTix;

/**
 * An HTTP/2 SETTINGS frame (type 4) on stream 0: each setting given, as its 16-bit identifier and
 * 32-bit value (3 SETTINGS_MAX_CONCURRENT_STREAMS, 4 SETTINGS_INITIAL_WINDOW_SIZE).
 */
class SettingsFrame extends PayloadBase {
  private final java.util.LinkedHashMap<Integer, Integer> settings = new java.util.LinkedHashMap<Integer, Integer>();

  public void setMaxConcurrentStreams(int value) {
    settings.put(3, value);
  }

  public void setInitialWindowSize(int value) {
    settings.put(4, value);
  }

  @Override
  public byte[] toBytes() {
    byte[] payload = new byte[settings.size() * 6];
    int i = 0;
    for (java.util.Map.Entry<Integer, Integer> e : settings.entrySet()) {
      payload[i++] = (byte) (e.getKey() >>> 8);
      payload[i++] = (byte) (int) e.getKey();
      for (int shift = 24; shift >= 0; shift -= 8) {
        payload[i++] = (byte) (e.getValue() >>> shift);
      }
    }
    setType(4);
    setPayload(payload);
    return super.toBytes();
  }

  @Override
  public String describe() {
    return "MaxConcurrentStreams=" + settings.get(3) + ", InitialWindowSize=" + settings.get(4);
  }
}
