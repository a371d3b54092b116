package NorriTix;

import rssbus.RSBException;

/**
 * Receives a response body in the pieces it arrives in.
 */
public interface ChunkCallback {
  void onChunk(byte[] data) throws RSBException;
}
