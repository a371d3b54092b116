package NorriTix;

/**
 * What handles a signed document's pieces: it knows the resolver of the references' URIs.
 */
interface ChunkHandler {
  Object getResolver();
}
