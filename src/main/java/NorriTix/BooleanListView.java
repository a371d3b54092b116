/*
 * Typed read access to the inherited item list as boolean flags.
 */
package NorriTix;

class BooleanListView extends BaseListView {
    public boolean getFlag(int index) {
        return (Boolean) super.items.get(index);
    }
}
