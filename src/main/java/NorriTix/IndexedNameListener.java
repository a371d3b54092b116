/*
 * Callback whose one method receives an index paired with a name.
 */
package NorriTix;

public interface IndexedNameListener {
    public void accept(int index, String name);
}
