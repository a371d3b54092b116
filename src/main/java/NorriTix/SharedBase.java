/*
 * Package-private subclass of StructureBase that adds no members.
 */
package NorriTix;

class SharedBase extends StructureBase {
}
