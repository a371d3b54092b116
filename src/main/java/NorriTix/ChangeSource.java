package NorriTix;

/**
 * A source of item changes (ItemChangeListener): its listeners forward what it tells only while
 * it is active, and hold its changes back while it is suspended. Whoever runs the source sets
 * both.
 */
public class ChangeSource {
    public boolean active = true;
    public boolean suspended;

    public boolean isActive() {
        return active;
    }
}
