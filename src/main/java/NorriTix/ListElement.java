package NorriTix;

/**
 * An element of an ElementList.
 */
interface ListElement {
}
