package NorriTix;

/**
 * A list of elements that is an element itself, with a key and a base key.
 */
interface ElementList extends ListElement, Iterable<ListElement> {
  int getKey();

  int getBaseKey();
}
