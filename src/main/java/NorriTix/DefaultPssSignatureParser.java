/*
 * A subclass that adds no members and takes all its behavior from PssSignatureParser.
 */
package NorriTix;

class DefaultPssSignatureParser extends PssSignatureParser {
}
