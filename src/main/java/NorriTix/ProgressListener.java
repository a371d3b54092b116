package NorriTix;

/**
 * The listener of an archive component: the events of ArchiveSink, ChunkListener and EventSource,
 * and reportCode, of an entry's end or of the percentage done.
 */
public interface ProgressListener extends ChunkListener, ArchiveSink, EventSource {
	void reportCode( int responseCode );
}
