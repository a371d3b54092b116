package NorriTix;

import java.util.ArrayList;

/**
 * The bind pairs of a 7-Zip folder: the input stream id takes the output stream offsetIndex.
 */
class AttributeList extends ArrayList<AttributeList.Attribute> {
  static class Attribute {
    int id;
    int offsetIndex;

    Attribute(int id, int offsetIndex) {
      this.id = id;
      this.offsetIndex = offsetIndex;
    }
  }
}
