package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * The segments a stream is made of, in order, each by the key of its manifest entry.
 */
class SegmentInfo {
  final Segments segments = new Segments();

  /**
   * The keys of the segments in order.
   */
  static class Segments {
    final List<String> keys = new ArrayList<>();

    int count() {
      return keys.size();
    }

    String keyAt(int index) {
      return keys.get(index);
    }
  }
}
