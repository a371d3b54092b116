/*
 * Marker interface that adds no members to SourceNode.
 */
package NorriTix;

public interface ColumnSource extends SourceNode {
}
