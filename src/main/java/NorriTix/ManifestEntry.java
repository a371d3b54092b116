package NorriTix;

import java.io.InputStream;

/**
 * A segment of a manifest: where it is stored (location, or the stream it is read from), its
 * length and, once read, its digest.
 */
class ManifestEntry {
  String location;
  InputStream stream;
  long length;
  byte[] digest;
  boolean digestSet;
}
