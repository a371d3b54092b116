package NorriTix;

import java.util.HashMap;
import java.util.Map;

/**
 * The entries of the segments, by key.
 */
class SegmentManifest {
  final Map<String, ManifestEntry> entries = new HashMap<>();

  ManifestEntry getEntry(String key) {
    return entries.get(key);
  }
}
