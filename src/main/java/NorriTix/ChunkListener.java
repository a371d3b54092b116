package NorriTix;

/**
 * Receives the bytes of an archive's entries as they are read or written.
 */
public interface ChunkListener {
	void reportChunk( byte[] t, String fileName, long dataPos, int dataLen );
}
