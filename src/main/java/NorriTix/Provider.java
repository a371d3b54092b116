/*
 * Marker type that is a ProgressListener and adds no members.
 */
package NorriTix;

public interface Provider extends ProgressListener {
	
}
