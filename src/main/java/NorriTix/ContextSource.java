/*
 * Marker interface that adds no members to SourceBase.
 */
package NorriTix;

public interface ContextSource extends SourceBase {

}
