/*
 * Marks a session scope as a ProgressListener, adding no members.
 */
package NorriTix;

public interface SessionScope extends ProgressListener {

}
